/*
 * Holds a learning record's marks and duration as strings, with plain getters over the public
 * fields.
 */
package com.lanrivia.learning.model.entity;

/**
 * 学习情况：成绩与学习时长
 */
public class LearningResponse {
    public String Marks;
    public String Duration;

    public String getMarks() {
        return Marks;
    }

    public String getDuration() {
        return Duration;
    }
}
