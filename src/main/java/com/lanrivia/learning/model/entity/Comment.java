package com.lanrivia.learning.model.entity;

public class Comment {

    /**
     * Plain holder for one comment; every field is public and unchecked.
     */
    public String text;
    public String user_name;
    public String user_profile_image_url;
    public int digg_count;
    public long create_time;

}
