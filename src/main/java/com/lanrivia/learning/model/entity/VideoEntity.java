package com.lanrivia.learning.model.entity;

import java.util.List;

public class VideoEntity {

    public String video_id;
    public int direct_play;
    public int group_flags;
    public int video_watch_count;
    public int video_watching_count;
    public int video_type;
    public int show_pgc_subscribe;
    public String parse_video_url;
    public String video_third_monitor_url;
    public int video_preloading_flag;
    public long progress;

    public ImageEntity detail_video_large_image;
    /**
     * The element type is a wildcard, so entries must be cast before use.
     */
    public List<?> video_url;
}
