package com.lanrivia.learning.model.entity;

/**
 * Pairs an id with the text of a comment.
 */
public class CommentRequest {

    public String id;
    public String text;
}
