/*
 * Plain data object with public fields and no constructor, filled by assignment.
 */
package com.lanrivia.track.model;

/**
 * 反馈建议
 */
public class Suggestion {
    public String message;// 问题描述
    public int type;// 问题类型
    public int id;// 用户ID
}
