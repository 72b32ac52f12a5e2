package com.dradetor.mobile.register.common.libary.data;

/**
 * 課程表中的一堂課：週次(日期)、主題、講師。
 */
public class ClassroomItem {
    private String week;
    private String subject;
    private String speaker;

    public ClassroomItem() {
    }

    public void setWeek(String week) {
        this.week = week;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSpeaker() {
        return speaker;
    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }
}
