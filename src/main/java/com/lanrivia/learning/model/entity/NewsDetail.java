package com.lanrivia.learning.model.entity;

public class NewsDetail {

    public String content;
    /**
     * publish_time is an int, unlike the long behot_time in News.
     */
    public int publish_time;
    public boolean is_pgc_article;

    public MediaUserBean media_user;
    public boolean is_original;
    public int video_play_count;
    public String title;
    public String url;
    public String source;
    public String detail_source;

    /**
     * Author details, held under media_user.
     */
    public static class MediaUserBean {
        public String avatar_url;
        public String id;
        public boolean no_display_pgc_icon;
        public String screen_name;
    }
}
