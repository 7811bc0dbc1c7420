/*
 * The logged-in coach, parsed by NetUtil in DemoHelper and stored as JSON by ProjectApplication;
 * DemoHelper also caches other users' records by phone to show their nicknames.
 */
package com.rentetor.cocah.model.dto;

/**
 * 登录的教练（LOGIN_URL 的 data）
 */
public class User {
    private String id;
    private String phone;
    private String nickname;
    private String gender;
    private String dsname;
    private String sn;
    private String picpath;
    /**
     * The only numeric field; it reads 0 when the JSON leaves it out.
     */
    private int coachtype;

    public String getId() {
        return id;
    }

    public String getPhone() {
        return phone;
    }

    public String getNickname() {
        return nickname;
    }

    public String getGender() {
        return gender;
    }

    public String getDsname() {
        return dsname;
    }

    public String getSn() {
        return sn;
    }

    public String getPicpath() {
        return picpath;
    }

    public int getCoachtype() {
        return coachtype;
    }
}
