/*
 * One teaching log row, with a time slot and a course. Its fields are strings, set only by
 * deserialization, and null when missing.
 */
package com.rentetor.cocah.model.dto;

/**
 * 教学日志列表项
 */
public class StatisticDto {
    private String id;
    private String traindate;
    private String picpath;
    private String stuname;
    private String duration;
    private String timeslot;
    private String course;

    public String getId() {
        return id;
    }

    public String getTraindate() {
        return traindate;
    }

    public String getPicpath() {
        return picpath;
    }

    public String getStuname() {
        return stuname;
    }

    public String getDuration() {
        return duration;
    }

    public String getTimeslot() {
        return timeslot;
    }

    public String getCourse() {
        return course;
    }
}
