/*
 * Picks the first screen to show at launch and, when an advertisement list is cached, runs a timed
 * ad carousel before moving on. initView posts one message to startHandler. That handler opens the
 * guide screen, login, or the main screen (the last two chosen by whether user data exists), or
 * takes the ad path. The ad path runs three timers side by side: mHandler ticks a 1-second
 * countdown on the skip label, jumpRunnable leaves after ShowTime, and a single-thread executor
 * advances the pager through pageHandler. Skipping and a what == 100 message to CloseHandler both
 * remove jumpRunnable before finishing.
 */
package com.rentetor.cocah.ui.start;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.rentetor.cocah.R;
import com.rentetor.cocah.adapter.WelcomeViewPagerAdapter;
import com.rentetor.cocah.fragments.ProjectApplication;
import com.rentetor.cocah.model.dto.WelcomeAdEntity;
import com.rentetor.cocah.ui.Base.BaseActivity;
import com.rentetor.cocah.ui.login.LoginActivity;
import com.rentetor.cocah.ui.main.MainActivity;
import com.rentetor.cocah.util.HandlerMsgCenter;
import com.rentetor.cocah.util.IntentUtil;

import java.util.ArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 启动页
 */
public class WelcomeAdActivity extends BaseActivity {
    /**
     * Key under which closeHandler is registered in HandlerMsgCenter, so that handler can be
     * looked up by this name.
     */
    public static final String TAG_MSG = "WelcomeAdActivity";
    /**
     * Main-thread handler that holds the delayed jumpRunnable; both removeCallbacks(jumpRunnable)
     * calls target this same instance.
     */
    private Handler handler = new Handler();
    /**
     * Ad display time in milliseconds, derived from TimeCache (seconds) in initAdvertise; it
     * delays jumpRunnable and is split across the pages for the carousel interval.
     */
    long ShowTime;
    private WelcomeViewPagerAdapter adapter;
    private ArrayList<WelcomeAdEntity> urlsList;
    @ViewInject(id = R.id.welcome_viewPager)
    private ViewPager welcome_viewPager;
    @ViewInject(id = R.id.welcome_text_time)
    private TextView welcome_text_time;
    private int TimeCache;
    private ScheduledExecutorService scheduledExecutorService;
    /**
     * Index of the page to show next; written on the executor thread by ViewPagerTask and read on
     * the main thread by pageHandler.
     */
    private int currentItem;
    private JumpRunnable jumpRunnable;
    /**
     * Assigned only on the ad path; stays null otherwise.
     */
    private Handler closeHandler;

    /**
     * Runs once, from the message posted in initView. The guide and main screens open through
     * startMain after a 1000 ms delay, while the non-ad login branch starts LoginActivity at once
     * without calling finish here.
     */
    private Handler startHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 判断是否第一次使用这个版本
            if (ProjectApplication.IsFristStart()) {
                // 读取系统是否返回了启动页广告
                if (ProjectApplication.IsAdvertisementCache()) {
                    // Starts the countdown: the first tick arrives after 1 s and shows 4, matching
                    // the first second of the 5-second ShowTime.
                    mHandler.sendEmptyMessageDelayed(1, 1000);
                    closeHandler = new CloseHandler();
                    HandlerMsgCenter.getInstance().addHashMap(TAG_MSG,
                            closeHandler);
                    initAdvertise();
                } else {
                    if (ProjectApplication.getUserData() == null) {
                        // 登录界面
                        Intent intent = new Intent(WelcomeAdActivity.this,
                                LoginActivity.class);
                        IntentUtil.startIntent(intent);
                    } else {
                        // 主界面
                        Intent intent = new Intent(WelcomeAdActivity.this,
                                MainActivity.class);
                        startMain(intent, 1000);
                    }
                }
            } else {
                // 第一次进入应用，启动导航页面
                Intent intent = new Intent(WelcomeAdActivity.this,
                        GuideActivity.class);
                startMain(intent, 1000);
            }
        }
    };
    /**
     * Countdown seconds left; getCount decrements before display, so the label reads 4, 3, 2, 1,
     * 0.
     */
    private int count = 5;

    @Override
    protected void getData() {

    }

    public WelcomeAdActivity() {
        super(R.layout.act_welcome_ad, false);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        startHandler.sendEmptyMessage(1);
    }

    /**
     * Decrements and returns count. On reaching 0 it also queues an immediate message; that
     * message and the tick scheduled after 0 was shown both see a negative count, so nothing is
     * rescheduled and the countdown halts after showing 0.
     */
    private int getCount() {
        count--;
        if (count == 0)
            mHandler.sendEmptyMessageDelayed(0, 0);

        return count;

    }

    /**
     * Each message is one tick: it shows the remaining seconds with the skip text and schedules
     * the next tick 1 s later while the value is still 0 or more.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int s = getCount();
            if (s >= 0) {
                welcome_text_time.setText(s + "  跳过");
                mHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }

    };

    /**
     * Moves the pager on the main thread to the index ViewPagerTask chose; the message content is
     * not read.
     */
    private Handler pageHandler = new Handler() {
        public void handleMessage(Message msg) {
            welcome_viewPager.setCurrentItem(currentItem);
        }
    };

    /**
     * Loads the cached ad list, fixes the display time at 5 s, arms jumpRunnable, fills the pager
     * and shows the skip label, which doubles as the countdown. urlsList must be non-empty, since
     * initTime and ViewPagerTask divide by its size.
     */
    private void initAdvertise() {

        urlsList = ProjectApplication.getAdvertisementJsonCache();
        TimeCache = 5;
        ShowTime = TimeCache * 1000;
        jumpRunnable = new JumpRunnable();
        // jumpRunnable runs once ShowTime has passed; any early exit must remove it from handler first,
        // or the next screen opens a second time.
        handler.postDelayed(jumpRunnable, ShowTime);

        adapter = new WelcomeViewPagerAdapter(this, urlsList);

        welcome_viewPager.setAdapter(adapter);

        welcome_text_time.setVisibility(View.VISIBLE);
        initTime();
        welcome_text_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                handler.removeCallbacks(jumpRunnable);
                // Same login/main choice as JumpRunnable, but the main screen opens immediately
                // with no 1 s delay, and finish runs in both cases.
                if (ProjectApplication.getUserData() == null) {
                    // 登录
                    Intent intent = new Intent(WelcomeAdActivity.this,
                            LoginActivity.class);
                    IntentUtil.startIntent(intent);
                } else {
                    // 主界面
                    Intent intent = new Intent(WelcomeAdActivity.this,
                            MainActivity.class);
                    startActivity(intent);
                }
                finish();

            }
        });

    }

    private void initTime() {// 根据用户需切换的时间来更改单张图片的停留时间
        // 300为切换图片的时间
        final long time = (long) (ShowTime / urlsList.size() * 1.0f) + 300;
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleWithFixedDelay(new ViewPagerTask(),
                time, time, TimeUnit.MILLISECONDS);
    }

    /**
     * This runs on the executor thread, so it only moves the index and posts to pageHandler, which
     * changes the page on the main thread.
     */
    private class ViewPagerTask implements Runnable {

        @Override
        public void run() {
            // Wraps to 0 after the last page so the carousel loops; with 3 pages the index runs 1,
            // 2, 0, 1.
            currentItem = (currentItem + 1) % urlsList.size();
            pageHandler.obtainMessage().sendToTarget(); // 通过Handler切换图片
        }

    }

    /**
     * Posts on a new Handler bound to the calling thread's looper; both callers run on the main
     * thread. The target opens after time ms and this activity then finishes.
     */
    public void startMain(final Intent intent, int time) {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startActivity(intent);
                finish();
            }
        }, time);
    }

    class CloseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only what == 100 closes the screen; other codes are ignored.
            if (msg.what == 100) {
                handler.removeCallbacks(jumpRunnable);
                finish();
            }
        }
    }

    class JumpRunnable implements Runnable {
        @Override
        public void run() {
            // Without user data, login opens now and this screen finishes; otherwise the main
            // screen opens a further 1 s later through startMain, about 6 s after the ad started.
            if (ProjectApplication.getUserData() == null) {
                // 登录界面
                Intent intent = new Intent(WelcomeAdActivity.this,
                        LoginActivity.class);
                IntentUtil.startIntent(intent);
                finish();
            } else {
                // 主界面
                Intent intent = new Intent(WelcomeAdActivity.this,
                        MainActivity.class);
                startMain(intent, 1000);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Null unless the ad path ran; shutdown stops further periodic page switches once the
        // activity is gone.
        if (scheduledExecutorService != null)
            scheduledExecutorService.shutdown();
    }

}
