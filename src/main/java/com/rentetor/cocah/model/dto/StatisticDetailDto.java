/*
 * Read-only detail of one teaching log, set only by deserialization. Every field is a string
 * except imgarr, which is a list of strings.
 */
package com.rentetor.cocah.model.dto;

import java.util.ArrayList;

/**
 * 教学日志详情
 */
public class StatisticDetailDto {
    private String picpath;
    private String stuname;
    private String recnum;
    private String dsname;
    private String perdritype;
    private String subject;
    /**
     * Duration, mileage, average speed and the start and end times arrive as strings, so any
     * numeric use needs parsing.
     */
    private String duration;
    private String starttime;
    private String endtime;
    private String mileage;
    private String avevelocity;
    private String licnum;
    private String simusn;
    private String comment;
    private ArrayList<String> imgarr;

    public String getPicpath() {
        return picpath;
    }

    public String getStuname() {
        return stuname;
    }

    public String getRecnum() {
        return recnum;
    }

    public String getDsname() {
        return dsname;
    }

    public String getPerdritype() {
        return perdritype;
    }

    public String getSubject() {
        return subject;
    }

    public String getDuration() {
        return duration;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getEndtime() {
        return endtime;
    }

    public String getMileage() {
        return mileage;
    }

    public String getAvevelocity() {
        return avevelocity;
    }

    public String getLicnum() {
        return licnum;
    }

    public String getSimusn() {
        return simusn;
    }

    public String getComment() {
        return comment;
    }

    /**
     * Returns the list itself, so a caller's changes show in this object; it is null when the
     * reply has no array.
     */
    public ArrayList<String> getImgarr() {
        return imgarr;
    }
}
