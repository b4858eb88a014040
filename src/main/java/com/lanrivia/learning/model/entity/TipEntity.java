package com.lanrivia.learning.model.entity;

/**
 * Tip data; the several url fields are plain, unchecked strings.
 */
public class TipEntity {

    public int display_duration;
    public String type;
    public String display_info;
    public String app_name;
    public String package_name;
    public String download_url;
    public String web_url;
    public String open_url;
    public String display_template;
}
