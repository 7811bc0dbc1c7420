/*
 * Hands out one lazily created FinalHttp shared by all callers, and defines each server endpoint
 * as the configured base with a path appended. DemoHelper posts GET_USER_INFO through this client.
 */
package com.rentetor.cocah.model.net;

import com.rentetor.cocah.fragments.Config;

import net.tsz.afinal.FinalHttp;

/**
 * 共用的FinalHttp及接口地址
 */
public class FinalHttpFactory {

    private static FinalHttp finalHttp;

    /**
     * Synchronized so the first calls from two threads still share one client; the client is never
     * reset.
     */
    public static synchronized FinalHttp getFinalHttp() {
        if (finalHttp == null) {
            // Created on first request rather than at class load, so reading a URL constant alone
            // does not build a client.
            finalHttp = new FinalHttp();
        }
        return finalHttp;
    }

    /**
     * Built once at class load from Config.SERVER, which must end with '/': a base ending in '/'
     * plus "add_friend" gives a path directly under it, while a base without the slash would run
     * into the name.
     */
    public static final String ADD_FRIEND = Config.SERVER + "add_friend";
    public static final String API_BOOKMARKCONTROL = Config.SERVER + "api_bookmarkcontrol";
    public static final String API_BOUND = Config.SERVER + "api_bound";
    public static final String API_EXAMRECORDER = Config.SERVER + "api_examrecorder";
    public static final String API_QUESTIONRECORDER = Config.SERVER + "api_questionrecorder";
    public static final String API_REMOVEWRONG = Config.SERVER + "api_removewrong";
    public static final String APPLY_FRIEND = Config.SERVER + "apply_friend";
    public static final String AUTH_INFO_URL = Config.SERVER + "auth_info_url";
    public static final String CHANGE_ADDRESS_URL = Config.SERVER + "change_address_url";
    public static final String CONFIRM_FRIEND = Config.SERVER + "confirm_friend";
    public static final String CONTACT_LIST = Config.SERVER + "contact_list";
    public static final String DELETE_FRIEND = Config.SERVER + "delete_friend";
    public static final String EVALUATION_LIST = Config.SERVER + "evaluation_list";
    public static final String EXIT_LOGOUT = Config.SERVER + "exit_logout";
    public static final String FORGET_PWD_URL = Config.SERVER + "forget_pwd_url";
    public static final String GET_CODE_URL = Config.SERVER + "get_code_url";
    public static final String GET_MSG_NUM = Config.SERVER + "get_msg_num";
    public static final String GET_SYS_INFOR = Config.SERVER + "get_sys_infor";
    /**
     * DemoHelper posts a "phone" form field here and reads a status and a User from the reply.
     */
    public static final String GET_USER_INFO = Config.SERVER + "get_user_info";
    public static final String GET_USER_INFO_LIST = Config.SERVER + "get_user_info_list";
    public static final String INDEX = Config.SERVER + "index";
    public static final String INIT_ADVERTISE = Config.SERVER + "init_advertise";
    public static final String LOGIN_URL = Config.SERVER + "login_url";
    public static final String ORDER_COACH_STULA = Config.SERVER + "order_coach_stula";
    public static final String ORDER_DETAIL = Config.SERVER + "order_detail";
    public static final String ORDER_LIST = Config.SERVER + "order_list";
    public static final String ORDER_PRESS = Config.SERVER + "order_press";
    public static final String ORDER_SEARCH = Config.SERVER + "order_search";
    public static final String REGISTER_URL = Config.SERVER + "register_url";
    public static final String REPAIR_PWD_URL = Config.SERVER + "repair_pwd_url";
    public static final String SCANLOGIN_URL = Config.SERVER + "scanlogin_url";
    public static final String SEARCH_USER = Config.SERVER + "search_user";
    public static final String STATISTIC_DETAIL = Config.SERVER + "statistic_detail";
    public static final String STATISTIC_LIST = Config.SERVER + "statistic_list";
    public static final String UPDATE_ADDRESS_URL = Config.SERVER + "update_address_url";
    public static final String UPDATE_GENDER_URL = Config.SERVER + "update_gender_url";
    public static final String UPDATE_HEAD_BG_URL = Config.SERVER + "update_head_bg_url";
    public static final String UPDATE_HEAD_URL = Config.SERVER + "update_head_url";
    public static final String UPDATE_NICKNAME_URL = Config.SERVER + "update_nickname_url";
    /**
     * Every constant is a plain string concatenation fixed at class load, so pointing at another
     * server means setting the cocah.server system property before this class loads; a later
     * change has no effect.
     */
    public static final String UP_LOAD_PIC = Config.SERVER + "up_load_pic";
    public static final String WORKFORCE_CANCEL = Config.SERVER + "workforce_cancel";
    public static final String WORKFORCE_TIME = Config.SERVER + "workforce_time";
    public static final String WORKFORCE_TRADITION = Config.SERVER + "workforce_tradition";
}
