/*
 * One ad; WelcomeViewPagerAdapter loads its pic URI for each page.
 */
package com.rentetor.cocah.model.dto;

/**
 * 启动页广告
 */
public class WelcomeAdEntity {
    private String pic;

    public String getPic() {
        return pic;
    }
}
