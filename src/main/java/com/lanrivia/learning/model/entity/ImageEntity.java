package com.lanrivia.learning.model.entity;

import java.util.List;

public class ImageEntity {

    public int width;
    public int height;
    public String url;
    public String uri;

    /**
     * Each entry carries only a url string.
     */
    public List<UrlListBeanX> url_list;

    public static class UrlListBeanX {

        public String url;
    }
}
