/*
 * Copies a Question into a serializable subclass that also records which user it belongs to.
 */
package com.lanrivia.track.model;

import java.io.Serializable;

/**
 * 题库问题
 */
public class WrongBook extends Question implements Serializable {
    private String usrId;// 标识哪个用户
    
    /**
     * Copies title, type, the six options, answer fields and the finish and selection state; usrId
     * is not copied and stays null until setUsrId is called.
     */
    public WrongBook(Question obj) {
        this.title = obj.title;
        this.type = obj.type;
        this.option0 = obj.option0;
        this.option1 = obj.option1;
        this.option2 = obj.option2;
        this.option3 = obj.option3;
        this.option4 = obj.option4;
        this.option5 = obj.option5;
        this.answerId = obj.answerId;
        this.answer = obj.answer;
        this.isFinish = obj.isFinish;
        this.selectedId = obj.selectedId;
    }
    public String getUsrId() {
        return usrId;
    }

    public void setUsrId(String usrId) {
        this.usrId = usrId;
    }

}
