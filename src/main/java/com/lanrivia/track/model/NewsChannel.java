/*
 * Public channel code and title strings, with no behavior.
 */
package com.lanrivia.track.model;

public class NewsChannel {
    public String channelCode;
    public String title;
}
