package com.lanrivia.learning.model.response;

import com.lanrivia.learning.model.entity.NewsData;
import com.lanrivia.learning.model.entity.TipEntity;
import com.google.gson.Gson;

import java.util.List;

public class NewsResponse {

    public String message;
    public String post_content_hint;
    public int show_et_status;
    public boolean has_more_to_refresh;
    public int feed_flag;
    public int total_number;
    public int action_to_last_stick;
    public boolean has_more;

    public TipEntity tips;
    public int login_status;

    /**
     * Each entry's content is a raw string; see NewsData.
     */
    public List<NewsData> data;

    /**
     * Serializes the whole response with Gson, every data entry included.
     */
    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
