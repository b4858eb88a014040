package com.lanrivia.track.model;

import java.util.List;

public class ResponseHistoryListModel {
    public String StatusCode;// 返回状态代码
    public String Info;// 返回状态说明
    public List<History> Data;// 返回数据

    public List<History> getData() {
        return Data;
    }
}
