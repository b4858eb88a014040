/*
 * One learning material: the title listed on screen and the URL opened in the WebView.
 */
package com.lanrivia.learning.model.entity;

/**
 * 学习视频
 */
public class Video {
    public String title;
    public String url;
}
