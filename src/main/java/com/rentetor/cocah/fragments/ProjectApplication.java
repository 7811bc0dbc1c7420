/*
 * Application class that publishes itself as a static instance and sets up leak watching and the
 * image loader on create. Its static helpers keep the first-start flag, the ad cache flag, the ad
 * list as JSON, the ad time and the logged-in user as JSON in one private preferences file. All of
 * them need onCreate to have run first.
 */
package com.rentetor.cocah.fragments;

import android.app.Application;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.rentetor.cocah.model.dto.User;
import com.rentetor.cocah.model.dto.WelcomeAdEntity;
import com.rentetor.cocah.model.net.ImageLoaderFactory;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * Application：用户、引导页、广告缓存保存在SharedPreferences中
 */
public class ProjectApplication extends Application {

    private static final String PREFS_NAME = "cocah";
    private static final String KEY_FRIST_START = "frist_start";
    private static final String KEY_AD_CACHE = "advertisement_cache";
    private static final String KEY_AD_JSON = "advertisement_json";
    private static final String KEY_AD_TIME = "advertisement_time";
    private static final String KEY_USER = "user";

    private static ProjectApplication instance;

    /**
     * 屏幕高度(px)
     */
    public static int DISPLAY_HEIGHT;

    private RefWatcher refWatcher;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before anything else, because every static preference helper goes through this
        // instance.
        instance = this;
        // Screen height in pixels, set only here at startup.
        DISPLAY_HEIGHT = getResources().getDisplayMetrics().heightPixels;
        refWatcher = LeakCanary.install(this);
        ImageLoaderFactory.init(this);
    }

    public static ProjectApplication getInstance() {
        return instance;
    }

    public void watch(Object object) {
        refWatcher.watch(object);
    }

    /**
     * Throws a NullPointerException if called before onCreate, since instance is still null then.
     */
    private static SharedPreferences getPrefs() {
        return instance.getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
    }

    /**
     * true：引导页已看过
     */
    public static boolean IsFristStart() {
        // Reads false when the key was never written.
        return getPrefs().getBoolean(KEY_FRIST_START, false);
    }

    public static void setFristStart(boolean fristStart) {
        // apply updates the in-memory values at once and writes to disk in the background, so a
        // read right after this sees the new value.
        getPrefs().edit().putBoolean(KEY_FRIST_START, fristStart).apply();
    }

    public static boolean IsAdvertisementCache() {
        return getPrefs().getBoolean(KEY_AD_CACHE, false);
    }

    public static void setAdvertisementCache(boolean cache) {
        getPrefs().edit().putBoolean(KEY_AD_CACHE, cache).apply();
    }

    public static ArrayList<WelcomeAdEntity> getAdvertisementJsonCache() {
        String json = getPrefs().getString(KEY_AD_JSON, null);
        if (json == null) {
            // Nothing stored gives an empty list, not null.
            return new ArrayList<WelcomeAdEntity>();
        }
        // The TypeToken keeps the element type, so Gson builds WelcomeAdEntity objects rather than
        // maps.
        return new Gson().fromJson(json, new TypeToken<ArrayList<WelcomeAdEntity>>() {
        }.getType());
    }

    public static void setAdvertisementJsonCache(List<WelcomeAdEntity> list) {
        getPrefs().edit().putString(KEY_AD_JSON, new Gson().toJson(list)).apply();
    }

    public static void setAdvertisementTimeCache(String time) {
        getPrefs().edit().putString(KEY_AD_TIME, time).apply();
    }

    /**
     * 未登录时返回null
     */
    public static User getUserData() {
        String json = getPrefs().getString(KEY_USER, null);
        if (json == null) {
            return null;
        }
        // Parses the JSON written by setUserData back into a User.
        return new Gson().fromJson(json, User.class);
    }

    /**
     * 传入null清除用户
     */
    public static void setUserData(User user) {
        if (user == null) {
            getPrefs().edit().remove(KEY_USER).apply();
        } else {
            getPrefs().edit().putString(KEY_USER, new Gson().toJson(user)).apply();
        }
    }
}
