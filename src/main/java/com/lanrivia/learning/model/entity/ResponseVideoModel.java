/*
 * Reply body for the learning-materials list; getRetDetail parses the reply into this class, and
 * LearningMainActivity reads the list through getData.
 */
package com.lanrivia.learning.model.entity;

import java.util.List;

/**
 * 在线学习资料列表的返回
 */
public class ResponseVideoModel {
    public String StatusCode;// 返回状态代码
    public String Info;// 返回状态说明
    public List<Video> Data;// 学习资料

    public List<Video> getData() {
        return Data;
    }
}
