/*
 * The picture, title, description and creation time of one system message, all strings set only by
 * deserialization; StuInforDto extends it.
 */
package com.rentetor.cocah.model.dto;

/**
 * 系统消息
 */
public class SysInforDto {
    private String picpath;
    private String title;
    private String description;
    private String createtime;

    public String getPicpath() {
        return picpath;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getCreatetime() {
        return createtime;
    }
}
