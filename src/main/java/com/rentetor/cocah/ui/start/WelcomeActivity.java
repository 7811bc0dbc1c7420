/*
 * A splash screen that waits 1 second and then chooses the next screen from app-wide flags. Users
 * without the first-start flag go to the guide. Otherwise, a cached advertisement sends them to
 * the ad screen, or else they go to login or the main screen depending on stored user data. Every
 * route except login goes through startMain, which adds another 1-second delay.
 */
package com.rentetor.cocah.ui.start;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.rentetor.cocah.R;
import com.rentetor.cocah.fragments.ProjectApplication;
import com.rentetor.cocah.ui.Base.BaseActivity;
import com.rentetor.cocah.ui.login.LoginActivity;
import com.rentetor.cocah.ui.main.MainActivity;
import com.rentetor.cocah.util.IntentUtil;

public class WelcomeActivity extends BaseActivity {

	public WelcomeActivity() {
		super(R.layout.act_welcome, false);
	}

	@Override
	protected void getData() {

	}

	@Override
	protected void initView(Bundle savedInstanceState) {

		// 延迟后再决定跳转页面
		mHandler.sendEmptyMessageDelayed(1, 1000);
	}

	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// 判断是否已看过引导页
			if (ProjectApplication.IsFristStart()) {
				// 判断是否有广告缓存
				if (ProjectApplication.IsAdvertisementCache()) {
					Intent intent = new Intent(WelcomeActivity.this, WelcomeAdActivity.class);
					startMain(intent, 1000);
				} else {
					// 判断用户是否登录
					if (ProjectApplication.getUserData() == null) {
						Intent intent = new Intent(WelcomeActivity.this, LoginActivity.class);
						// The login route starts at once and finishes the splash, skipping the
						// second delay.
						IntentUtil.startIntent(intent);
						finish();
					} else {
						Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
						startMain(intent, 1000);
					}
				}

			} else {
				// 否则跳转引导页
				Intent intent = new Intent(WelcomeActivity.this, GuideActivity.class);
				startMain(intent, 1000);
			}

		};
	};

	/**
	 * Both the start and the finish run after time milliseconds, so the splash stays visible until
	 * the next screen opens and is not left in the back stack.
	 */
	public void startMain(final Intent intent, int time) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				startActivity(intent);
				finish();
			}
		}, time);
	}

}
