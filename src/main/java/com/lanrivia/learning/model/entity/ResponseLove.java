package com.lanrivia.learning.model.entity;

public class ResponseLove {

    public String uid;
    /**
     * Pairs a uid and an item id with a love flag.
     */
    public boolean islove;
    public String id;
}
