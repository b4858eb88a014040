package com.lanrivia.learning.model.entity;

/**
 * Message subtype carrying only an image URL, set at construction.
 */
public class ImageMessage extends Message {
    public String imgUrl;

    public ImageMessage(String imgUrl) {
        this.imgUrl = imgUrl;
    }
}
