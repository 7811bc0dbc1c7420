package com.rentetor.cocah.fragments;

import android.os.Environment;

/**
 * 全局配置
 */
public class Config {

    /**
     * 服务器地址，以'/'结尾；可由系统属性cocah.server指定
     */
    public static final String SERVER = System.getProperty("cocah.server", "http://127.0.0.1:8090/");

    /**
     * 图片缓存目录
     */
    public static final String PATH_CACHE_IMAGES = Environment.getExternalStorageDirectory() + "/cocah/images/";
}
