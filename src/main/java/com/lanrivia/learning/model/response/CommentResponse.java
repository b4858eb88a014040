package com.lanrivia.learning.model.response;

import com.lanrivia.learning.model.entity.CommentData;

import java.util.List;

public class CommentResponse {

    /**
     * Paged comment result; data holds the wrapped comments.
     */
    public boolean has_more;
    public int total_number;
    public List<CommentData> data;
}
