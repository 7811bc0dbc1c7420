package com.rentetor.cocah.model.dto;

/**
 * 学员消息（每条对应一个订单）
 */
public class StuInforDto {
    private String oid;
    private String picpath;
    private String title;
    private String description;
    private String createtime;

    public String getOid() {
        return oid;
    }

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
