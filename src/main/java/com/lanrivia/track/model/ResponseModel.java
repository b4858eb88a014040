package com.lanrivia.track.model;

import java.util.List;

public class ResponseModel {
    public String StatusCode;// 返回状态代码
    public String Info;// 返回状态说明
    public List<Question> Data;// 返回数据

    public List<Question> getData() {
        return Data;
    }
}
