package com.lanrivia.learning.model.entity;

public class UserEntity {

    public String avatar_url;
    /**
     * user_id is a long, unlike the string ids used elsewhere.
     */
    public long user_id;
    public String name;
    public String user_auth_info;
    public String description;
    public boolean follow;
    public int follower_count;
    public boolean user_verified;
    public String verified_content;
}
