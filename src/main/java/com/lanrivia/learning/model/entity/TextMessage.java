package com.lanrivia.learning.model.entity;

/**
 * Message subtype carrying only text, set at construction.
 */
public class TextMessage extends Message{
    public String text;

    public TextMessage(String text) {
        this.text = text;
    }
}
