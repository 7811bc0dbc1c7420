/*
 * Home screen counts and two order lists by subject. There are no setters, so only deserialization
 * fills the fields; orders and msg read 0, and the lists null, when absent.
 */
package com.rentetor.cocah.model.dto;

import java.util.List;

/**
 * 首页数据（INDEX 的 data）
 */
public class IndexDto {
    private int orders;
    private int msg;
    private String newdriving;
    private List<OrderListDto> subjecttwo;
    private List<OrderListDto> subjectthree;

    public int getOrders() {
        return orders;
    }

    public int getMsg() {
        return msg;
    }

    public String getNewdriving() {
        return newdriving;
    }

    public List<OrderListDto> getSubjecttwo() {
        return subjecttwo;
    }

    public List<OrderListDto> getSubjectthree() {
        return subjectthree;
    }
}
