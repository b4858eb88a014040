package com.lanrivia.learning.model.entity;

/**
 * Holder for a single url string, with no other data.
 */
public class ImageUrl {
    public String url;
}
