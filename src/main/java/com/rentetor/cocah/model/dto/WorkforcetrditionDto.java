/*
 * One named slot; only status is writable, so a caller can update it locally.
 */
package com.rentetor.cocah.model.dto;

/**
 * 传统排班的一个时段（上午/下午/晚上）：1 可预约，2 已预约，3 已过期，4 已关闭
 */
public class WorkforcetrditionDto {
    private String name;
    private int status;

    public String getName() {
        return name;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
