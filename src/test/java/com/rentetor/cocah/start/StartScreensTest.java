/*
 * Drives the start flow under Robolectric with the test server behind it. WelcomeActivity is
 * launched and the main looper advanced, then the intent it started decides which screen is opened
 * and checked: the guide pager, the cached advert or the login screen. The static welcome field
 * holds the last WelcomeActivity built, so a test can check it finished after a later launch. The
 * advert and login helpers set application caches and the first-start flag before launching. Time
 * moves only through idle, so countdowns and delayed starts are checked step by step.
 */
package com.rentetor.cocah.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.rentetor.cocah.R;
import com.rentetor.cocah.TestSupport;
import com.rentetor.cocah.fragments.ProjectApplication;
import com.rentetor.cocah.model.dto.WelcomeAdEntity;
import com.rentetor.cocah.ui.login.LoginActivity;
import com.rentetor.cocah.ui.main.MainActivity;
import com.rentetor.cocah.ui.start.WelcomeActivity;
import com.rentetor.cocah.ui.start.WelcomeAdActivity;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Collections;
import java.util.concurrent.ExecutorService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Guide, advert, login and service agreement screens, reached from the start. */
public class StartScreensTest extends TestSupport {

    /**
     * Advances the main looper's clock by ms and runs each task posted for that span, so the tests
     * wait in looper time instead of real time.
     */
    private static void idle(int ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * Last WelcomeActivity built by launch; the guide test reads it after its second launch to
     * check that it finishes.
     */
    private static Activity welcome;

    /** Starts WelcomeActivity as the launcher does and returns the intent it started. */
    private static Intent launch() {
        welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // 2100 ms of looper time lets a start that WelcomeActivity posts with a delay run before
        // the started intents are read.
        idle(2100);
        Intent intent;
        // Skips started intents that have no component and stops at the first one that names a
        // class, or at null when none is left.
        do {
            intent = nextStarted();
        } while (intent != null && intent.getComponent() == null);
        return intent;
    }

    private static String name(Intent intent) {
        // Gives the target class name, or null when there is no intent, so results compare
        // directly with Activity class names.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /**
     * Sets the first-start flag to true before launching, and the generic return lets callers take
     * the screen as any Activity type without a cast.
     */
    private static <T extends Activity> T openLogin() {
        ProjectApplication.setFristStart(true);
        return open(launch());
    }

    private static void cacheAdvert() throws Exception {
        // Takes the data object of the server's init_advertise reply and caches it as the only
        // advert, with a time of 5 and the advert flag on.
        WelcomeAdEntity ad = new Gson().fromJson(post("init_advertise").getJSONObject("data").toString(),
                WelcomeAdEntity.class);
        ProjectApplication.setAdvertisementJsonCache(Collections.singletonList(ad));
        ProjectApplication.setAdvertisementTimeCache("5");
        ProjectApplication.setAdvertisementCache(true);
        ProjectApplication.setFristStart(true);
    }

    @Test
    public void guideFadesWhileSwipedLastPageOpensLoginNextStartSkipsGuide() {
        // No flag is set here, so launch is expected to open the guide pager.
        Activity guide = open(launch());
        ViewPager pager = guide.findViewById(R.id.guide_viewpager);
        float w = pager.getWidth();
        long t = SystemClock.uptimeMillis();
        // A down at 90% of the width and then four moves, each 10% further left and 20 ms later,
        // end at 50%, which leaves the pager mid-swipe.
        for (int i = 0; i <= 4; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, action, w * (0.9f - 0.1f * i), 100, 0));
        }
        // While the pager is mid-swipe, the pages around the first and second images must both be
        // partly faded: neither hidden nor fully shown.
        for (int id : new int[]{R.id.guide_view1_img, R.id.guide_view2_img}) {
            float alpha = ((View) pager.findViewById(id).getParent()).getAlpha();
            assertTrue(alpha > 0 && alpha < 1);
        }
        // Lifting the finger ends the drag; setCurrentItem then jumps to the fifth page, whose
        // image and enter text are checked.
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, w * 0.5f, 100, 0));
        pager.setCurrentItem(4);
        idle(100);
        TextView enter = pager.findViewById(R.id.guide_view5_text);
        assertNotNull(((ImageView) pager.findViewById(R.id.guide_view5_img)).getDrawable());
        assertEquals(LoginActivity.class.getName(), name(clickOpen(enter).getIntent()));
        // Clicking enter must start login and also finish the guide.
        assertTrue(guide.isFinishing());
        // The second launch must go straight to login and skip the guide.
        assertEquals(LoginActivity.class.getName(), name(launch()));
        assertTrue(welcome.isFinishing());
    }

    @Test
    public void cachedAdvertCountsDownThenOpensLogin() throws Exception {
        // With an advert cached, launch must pick the advert screen over login.
        cacheAdvert();
        Intent intent = launch();
        assertEquals(WelcomeAdActivity.class.getName(), name(intent));
        Activity ad = open(intent);
        ViewPager pager = ad.findViewById(R.id.welcome_viewPager);
        // Waits until the pager holds its single advert page and that page's image has loaded.
        waitFor(() -> pager.getChildCount() == 1 && ((ImageView) pager.getChildAt(0)).getDrawable() != null);
        TextView time = ad.findViewById(R.id.welcome_text_time);
        // Each second the label shows the seconds left, 4 down to 0, and only at 0 is login
        // started. After the first idle, for example, the text is "4  跳过" and no class has been
        // started.
        for (int s = 4; s >= 0; s--) {
            idle(1000);
            assertEquals(s + "  跳过", time.getText().toString());
            assertEquals(s == 0 ? LoginActivity.class.getName() : null, nextStartedClass());
        }
        assertTrue(ad.isFinishing());
    }

    @Test
    public void skippingAdvertOpensNextScreenOnceAndStopsPaging() throws Exception {
        cacheAdvert();
        // The coach is logged in, so skipping is expected to lead to MainActivity rather than
        // login.
        login(COACH_SLOTS);
        // Built from the intent that launch returned and kept as a controller, so the lifecycle
        // can be driven through to destroy later.
        ActivityController<WelcomeAdActivity> controller = Robolectric.buildActivity(WelcomeAdActivity.class, launch()).setup();
        Activity ad = controller.get();
        idle(1500);
        // Taps the countdown label 1.5 s into the advert to skip it.
        ad.findViewById(R.id.welcome_text_time).performClick();
        assertEquals(MainActivity.class.getName(), nextStartedClass());
        assertTrue(ad.isFinishing());
        // After 7000 ms no further screen may start, so skipping starts the next screen only once.
        idle(7000);
        assertNull(nextStartedClass());
        controller.pause().stop().destroy();
        // The executor field is private, so reflection reads it to check that destroy shut it
        // down.
        Field executor = WelcomeAdActivity.class.getDeclaredField("scheduledExecutorService");
        executor.setAccessible(true);
        assertTrue(((ExecutorService) executor.get(ad)).isShutdown());
    }

    @Test
    public void loginWithSmsCodeKeepsUserAndOpensMain() {
        Activity login = openLogin();
        EditText phone = login.findViewById(R.id.edit_login_phone);
        TextView getCode = login.findViewById(R.id.tv_login_getcode);
        // A ten-digit number is refused for its format with a toast, and no code reaches the
        // server.
        phone.setText("1380000000");
        getCode.performClick();
        waitForToast("手机格式不符，请重新输入");
        assertNull(server.lastCode("1380000000"));
        phone.setText(COACH_SLOTS);
        getCode.performClick();
        waitForLoading();
        // Once a code is requested, the button counts down from 59 s and cannot be clicked.
        assertEquals("59s后重发", getCode.getText().toString());
        assertFalse(getCode.isClickable());
        ((EditText) login.findViewById(R.id.edit_login_vercode)).setText(server.lastCode(COACH_SLOTS));
        // The code typed in is the one the server recorded for this phone, so confirming logs in.
        login.findViewById(R.id.btn_sure_login).performClick();
        waitFor(() -> ProjectApplication.getUserData() != null);
        assertEquals(MainActivity.class.getName(), nextStartedClass());
        assertEquals(COACH_SLOTS, ProjectApplication.getUserData().getPhone());
        // Logging in also signs the chat client in under the phone number.
        assertEquals(COACH_SLOTS, EMClient.getInstance().getCurrentUser());
        // A full minute of looper time ends the countdown and makes the button clickable again.
        idle(60000);
        assertEquals("获取验证码", getCode.getText().toString());
        assertTrue(getCode.isClickable());
    }

    @Test
    public void wrongOrEmptyCodeIsRefusedAndBackTwiceQuits() throws Exception {
        Activity login = openLogin();
        ((EditText) login.findViewById(R.id.edit_login_phone)).setText(COACH_SLOTS);
        // With a phone but no code, confirming is refused at once with a toast.
        login.findViewById(R.id.btn_sure_login).performClick();
        assertEquals("验证码不能为空", ShadowToast.getTextOfLatestToast());
        post("get_code_url", "mobile", COACH_SLOTS);
        // Chooses a code that differs from the one issued: 111111 if the server sent 000000,
        // otherwise 000000.
        String wrong = "000000".equals(server.lastCode(COACH_SLOTS)) ? "111111" : "000000";
        ((EditText) login.findViewById(R.id.edit_login_vercode)).setText(wrong);
        login.findViewById(R.id.btn_sure_login).performClick();
        waitForToast("验证码错误");
        waitForLoading();
        // A refused code leaves no user, no chat login and no started screen.
        assertNull(ProjectApplication.getUserData());
        assertNull(EMClient.getInstance().getCurrentUser());
        assertNull(nextStartedClass());
        // The first back press only shows a toast; the second finishes login.
        login.onBackPressed();
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }

    @Test
    public void serviceAgreementShowsPolicyAndBackArrowFollowsFlag() throws Exception {
        Activity login = openLogin();
        login.findViewById(R.id.tv_login_tips).performClick();
        // The agreement intent is kept so the same screen can be opened again with an extra.
        Intent intent = nextStarted();
        Activity html = open(intent);
        assertEquals("服务协议", ((TextView) html.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(0xff01b6f2, ((ColorDrawable) html.findViewById(R.id.rela_html_title).getBackground()).getColor());
        // The page is loaded from the app's assets, and that asset is read here to check that it
        // holds the agreement title.
        assertEquals("file:///android_asset/policy.html",
                shadowOf((WebView) html.findViewById(R.id.webView_bn)).getLastLoadedUrl());
        assertTrue(new String(html.getAssets().open("policy.html").readAllBytes(), "UTF-8").contains("服务协议"));
        // Without HTML_FLAG, the back arrow only finishes the screen.
        html.findViewById(R.id.iv_backs).performClick();
        assertTrue(html.isFinishing());
        // With HTML_FLAG set to 1, the back arrow starts MainActivity instead.
        Activity fromElsewhere = open(intent.putExtra("HTML_FLAG", 1));
        fromElsewhere.findViewById(R.id.iv_backs).performClick();
        assertEquals(MainActivity.class.getName(), nextStartedClass());
    }
}
