/*
 * One row of an order list: a subset of the detail fields plus status. All values are strings and
 * stay null when the reply leaves them out; IndexDto holds two lists of these.
 */
package com.rentetor.cocah.model.dto;

/**
 * 订单列表项
 */
public class OrderListDto {
    private String id;
    private String status;
    private String picpath;
    private String stuname;
    private String traindate;
    private String hour;
    private String subject;
    private String contact;

    public String getId() {
        return id;
    }

    public String getStatus() {
        return status;
    }

    public String getPicpath() {
        return picpath;
    }

    public String getStuname() {
        return stuname;
    }

    public String getTraindate() {
        return traindate;
    }

    public String getHour() {
        return hour;
    }

    public String getSubject() {
        return subject;
    }

    public String getContact() {
        return contact;
    }
}
