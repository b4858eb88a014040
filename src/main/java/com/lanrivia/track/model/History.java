/*
 * Record of an answered question, built by copying each answer-related field from a Question or a
 * WrongBook, plus its own usrId and finishTime. Only the WrongBook constructor fills usrId.
 * Neither constructor sets finishTime, so it stays null until setFinishTime is called.
 */
package com.lanrivia.track.model;

import java.io.Serializable;

public class History extends Question implements Serializable {
    private String usrId;
    private String finishTime;

    /**
     * Copies the fields one by one, so a field added to Question is not carried over until both
     * constructors are updated.
     */
    public History(Question question) {
        this.id = question.id;
        this.title = question.title;
        this.type = question.type;
        this.option0 = question.option0;
        this.option1= question.option1;
        this.option2 = question.option2;
        this.option3 = question.option3;
        this.option4 = question.option4;
        this.option5 = question.option5;
        this.answerId = question.answerId;
        this.answer = question.answer;
        this.isFinish = question.isFinish;
        this.selectedId = question.selectedId;
    }

    public History(WrongBook question) {
        this.id = question.id;
        this.title = question.title;
        this.type = question.type;
        this.option0 = question.option0;
        this.option1= question.option1;
        this.option2 = question.option2;
        this.option3 = question.option3;
        this.option4 = question.option4;
        this.option5 = question.option5;
        this.answerId = question.answerId;
        this.answer = question.answer;
        this.isFinish = question.isFinish;
        this.selectedId = question.selectedId;
        // WrongBook supplies usrId through getUsrId; the Question constructor leaves it null.
        this.usrId = question.getUsrId();
    }

    public String getUsrId() {
        return usrId;
    }

    public void setUsrId(String usrId) {
        this.usrId = usrId;
    }

    public String getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(String finishTime) {
        this.finishTime = finishTime;
    }
}
