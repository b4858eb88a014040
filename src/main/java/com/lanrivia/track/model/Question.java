package com.lanrivia.track.model;

import java.io.Serializable;

/**
 * 考试题目
 */
public class Question implements Serializable {
    public int id;
    public String title;
    // 1 单选，2 多选
    public int type;
    public String option0 = "";
    public String option1 = "";
    public String option2 = "";
    public String option3 = "";
    public String option4 = "";
    public String option5 = "";
    // 正确选项序号，如 "2" 或 "0,3"
    public String answerId;
    public String answer;
    public boolean isFinish;
    // 所选选项序号，未选为 ""
    public String selectedId = "";
    public String chapter;

    public Question() {
    }

    public String getChapter() {
        return chapter;
    }
}
