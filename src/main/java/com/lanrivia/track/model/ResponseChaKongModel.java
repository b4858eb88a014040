package com.lanrivia.track.model;

import java.util.List;

public class ResponseChaKongModel {
    public String StatusCode;// 返回状态代码
    public String Info;// 返回状态说明
    public List<ChaKong> Data;// 返回数据

    public List<ChaKong> getData() {
        return Data;
    }
}
