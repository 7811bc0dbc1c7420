/*
 * One student review held as strings and set only by deserialization; is_anonymous, teachlevel and
 * overall are strings too, so callers interpret their values.
 */
package com.rentetor.cocah.model.dto;

/**
 * 学员评价
 */
public class StulaDto {
    private String is_anonymous;
    private String picpath;
    private String name;
    private String createtime;
    private String teachlevel;
    private String overall;

    public String getIs_anonymous() {
        return is_anonymous;
    }

    public String getPicpath() {
        return picpath;
    }

    public String getName() {
        return name;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getTeachlevel() {
        return teachlevel;
    }

    public String getOverall() {
        return overall;
    }
}
