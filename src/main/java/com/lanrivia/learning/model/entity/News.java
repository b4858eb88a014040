package com.lanrivia.learning.model.entity;

import com.google.gson.Gson;

import java.util.List;

/**
 * One feed item; nested user, image and video entities may each be absent.
 */
public class News {

    public boolean has_image;
    public boolean has_video;
    public String source;
    public int video_style;
    public String tag;
    public String title;
    public String url;
    public String item_id;
    public long behot_time;
    public int hot;
    public int article_type;
    public int comment_count;
    public String group_id;
    public int video_duration;

    public UserEntity user_info;

    public ImageEntity middle_image;
    public int gallary_image_count;

    public VideoEntity video_detail_info;

    public List<ImageEntity> image_list;

    /**
     * Serializes the whole object with Gson, nested entities included, so the output can be long.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
