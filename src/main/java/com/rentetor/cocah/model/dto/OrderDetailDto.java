/*
 * Read-only detail of one order. With no setters or constructor, its fields are set only
 * reflectively, as JSON parsing does, and stay null when a key is missing.
 */
package com.rentetor.cocah.model.dto;

/**
 * 订单详情
 */
public class OrderDetailDto {
    private String id;
    private String contact;
    private String picpath;
    private String stuname;
    private String subject;
    private String hour;
    private String traindate;
    private String comment;
    private String address;
    private String accessdate;
    private String paytype;
    /**
     * Price, times and hour all arrive as strings, so callers must parse them when they need
     * numbers.
     */
    private String price;
    private String paytime;

    public String getId() {
        return id;
    }

    public String getContact() {
        return contact;
    }

    public String getPicpath() {
        return picpath;
    }

    public String getStuname() {
        return stuname;
    }

    public String getSubject() {
        return subject;
    }

    public String getHour() {
        return hour;
    }

    public String getTraindate() {
        return traindate;
    }

    public String getComment() {
        return comment;
    }

    public String getAddress() {
        return address;
    }

    public String getAccessdate() {
        return accessdate;
    }

    public String getPaytype() {
        return paytype;
    }

    public String getPrice() {
        return price;
    }

    public String getPaytime() {
        return paytime;
    }
}
