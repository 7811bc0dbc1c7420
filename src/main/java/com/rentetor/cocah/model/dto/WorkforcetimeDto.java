/*
 * One hourly slot; only status has a setter, so callers can change it locally.
 */
package com.rentetor.cocah.model.dto;

/**
 * 按时段排班的一个时段：1 可预约，2 已预约，3 已过期，4 已关闭
 */
public class WorkforcetimeDto {
    private int hour;
    private int status;

    public int getHour() {
        return hour;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
