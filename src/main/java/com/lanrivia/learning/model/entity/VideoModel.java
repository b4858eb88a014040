package com.lanrivia.learning.model.entity;

public class VideoModel {

    public String status;
    public String user_id;
    public String video_id;
    public double video_duration;

    public VideoListBean video_list;

    /**
     * Three fixed fields rather than a list; any unset one stays null.
     */
    public static class VideoListBean {

        public Video video_1;
        public Video video_2;
        public Video video_3;

    }


}
