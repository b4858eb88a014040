package com.lanrivia.learning.model.entity;

public class NewsData{

    public String code;
    /**
     * Content is held as a plain string, not as a parsed News.
     */
    public String content;

}
