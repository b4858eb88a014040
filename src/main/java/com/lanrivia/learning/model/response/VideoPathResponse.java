package com.lanrivia.learning.model.response;

import java.util.List;

public class VideoPathResponse {

    public String status;
    public List<VideoEntity> video;

    /**
     * Non-static inner class, so each instance needs an enclosing VideoPathResponse.
     */
    public class VideoEntity {
        public String url;
    }
}
