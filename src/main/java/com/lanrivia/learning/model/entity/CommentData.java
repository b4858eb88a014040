package com.lanrivia.learning.model.entity;

public class CommentData {

    /**
     * Wraps one comment; CommentResponse.data holds a list of these.
     */
    public Comment comment;

}
