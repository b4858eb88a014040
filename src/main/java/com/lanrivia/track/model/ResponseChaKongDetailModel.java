package com.lanrivia.track.model;

public class ResponseChaKongDetailModel {
    public String StatusCode;// 返回状态代码
    public String Info;// 返回状态说明
    public ChaKongDetail Data;// 返回数据

    public ChaKongDetail getData() {
        return Data;
    }
}
