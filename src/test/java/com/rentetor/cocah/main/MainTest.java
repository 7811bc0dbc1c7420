/*
 * Drives the coach's main screen and the screens it opens under Robolectric, checking labels,
 * lists, navigation and logout against the backend server and chat client set up by TestSupport.
 * Small helpers read labels only while visible, follow a click to the next started activity, reach
 * each subject page's list and set private fields by reflection. Tests that add an unread chat
 * message put it in conversation 13700000011, which dropChat removes after every test so the next
 * one starts without it. The advert test first resets Glide's singletons so its disk cache folder
 * is rebuilt for the current run.
 */
package com.rentetor.cocah.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.android.pushservice.PushManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskLruCacheWrapper;
import com.bumptech.glide.manager.RequestManagerRetriever;
import com.hyphenate.chat.EMChatManager;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentetor.cocah.R;
import com.rentetor.cocah.TestSupport;
import com.rentetor.cocah.fragments.ProjectApplication;
import com.rentetor.cocah.model.dto.StulaDto;
import com.rentetor.cocah.ui.interaction.ChatListActivity;
import com.rentetor.cocah.ui.login.LoginActivity;
import com.rentetor.cocah.ui.main.*;
import com.rentetor.cocah.ui.main.adapter.PagerAdapter;
import com.rentetor.cocah.ui.main.adapter.StuEvaListAdapter;
import com.rentetor.cocah.ui.order.OrderDetailActivty;
import com.rentetor.cocah.ui.order.OrderManagerActivity;
import com.rentetor.cocah.ui.start.WelcomeActivity;
import com.rentetor.cocah.ui.start.WelcomeAdActivity;
import com.rentetor.cocah.ui.statistic.TeachStatisticActivity;
import com.rentetor.cocah.ui.workforce.WorkforceManageActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Main screen, coach profile, evaluations, system settings, logout. */
public class MainTest extends TestSupport {

    @After
    public void dropChat() {
        // Removing the conversation keeps a message added by one test from raising the unread
        // count seen by the next.
        EMClient.getInstance().chatManager().getAllConversations().remove("13700000011");
    }

    /**
     * A view that is not VISIBLE yields null, so assertNull checks that a label is hidden and
     * ignores any old text it still holds.
     */
    private static String text(Activity a, int id) {
        TextView v = a.findViewById(id);
        return v.getVisibility() == View.VISIBLE ? v.getText().toString() : null;
    }

    /**
     * Skips started intents that name no component, such as the battery-optimisation settings
     * request main raises on its first resume, and returns the first one naming an activity, or
     * null once none remain.
     */
    private static Intent click(View v) {
        v.performClick();
        Intent i;
        do i = nextStarted(); while (i != null && i.getComponent() == null);
        return i;
    }

    /**
     * Each pager page is a fragment whose own view holds its list; the tab test's taps show page 0
     * is subject two and page 1 subject three.
     */
    private static ListView subject(MainActivity main, int page) {
        ViewPager pager = main.findViewById(R.id.main_subject_pager);
        return ((PagerAdapter) pager.getAdapter()).getItem(page).getView().findViewById(R.id.lv_subject_msg);
    }

    /**
     * populateItems lays out the list's rows first, otherwise getChildAt would find no children to
     * read.
     */
    private static String row(ListView lv, int pos, int id) {
        shadowOf(lv).populateItems();
        return ((TextView) lv.getChildAt(pos).findViewById(id)).getText().toString();
    }

    /**
     * A tab counts as highlighted only when its text colour is exactly #ebaf59.
     */
    private static boolean lit(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getCurrentTextColor() == Color.parseColor("#ebaf59");
    }

    /**
     * Given a null object and a static field, f.set changes the static itself, as the Glide reset
     * below relies on.
     */
    private static void set(Object o, Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }

    @Test
    public void indexFillsLabelsAndSubjects() throws Exception {
        // The chat client is given no incoming messages here, so the unread message is made by
        // hand to make the third label read "1".
        EMMessage m = EMMessage.createTxtSendMessage("你好", "13800000001");
        set(m, EMMessage.class, "unread", true); // the chat stand-in receives nothing: one unread message by hand
        EMClient.getInstance().chatManager().getConversation("13700000011", true).getAllMessages().add(m);
        MainActivity main = openMain(COACH_SLOTS);
        // The first two counts come from the loaded data, the third label is the unread chat count
        // raised by the message added above.
        assertEquals("13", text(main, R.id.tv_order_empty));
        assertEquals("30", text(main, R.id.tv_main_empty));
        assertEquals("1", text(main, R.id.tv_main_empty_intr));
        assertEquals("张伟", row(subject(main, 0), 0, R.id.tv_order_name));
        assertEquals("陈杰", row(subject(main, 0), 1, R.id.tv_order_name));
        assertEquals("刘芳", row(subject(main, 1), 0, R.id.tv_order_name));
        // Row 1 of the subject-three page is order 104; the detail screen receives its id in the
        // orderId extra.
        clickRow(subject(main, 1), 1);
        Intent detail = nextStarted();
        assertEquals(OrderDetailActivty.class.getName() + "104", detail.getComponent().getClassName() + detail.getStringExtra("orderId"));
    }

    @Test
    public void highlightedTabFollowsPage() throws Exception {
        MainActivity main = openMain(COACH_SLOTS);
        ViewPager pager = main.findViewById(R.id.main_subject_pager);
        // Each pair is a tab to tap and the page it must select; tapping subject three twice in a
        // row checks that a repeated tap keeps both page and highlight.
        int[][] taps = {{R.id.tv_subject_two, 0}, {R.id.tv_subject_three, 1}, {R.id.tv_subject_three, 1}, {R.id.tv_subject_two, 0}};
        for (int[] tap : taps) {
            main.findViewById(tap[0]).performClick();
            assertEquals(tap[1], pager.getCurrentItem());
            assertTrue(lit(main, tap[0]));
            assertFalse(lit(main, tap[1] == 0 ? R.id.tv_subject_three : R.id.tv_subject_two));
        }
        // Moving the pager directly, without a tap, must move the highlight as well.
        pager.setCurrentItem(1);
        assertTrue(lit(main, R.id.tv_subject_three));
    }

    @Test
    public void resumingAsksBatteryOnceListensOnceAndDestroyReleases() throws Exception {
        login(COACH_SLOTS);
        // setup runs create, start and resume, so the first resume asks to ignore battery
        // optimisation; later pause and resume cycles must neither ask again nor add another chat
        // listener.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        waitForLoading();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, nextStarted().getAction());
        // The chat manager's private listener list is read by reflection to count registrations
        // across the lifecycle calls.
        Field f = EMChatManager.class.getDeclaredField("listeners");
        f.setAccessible(true);
        List<?> listeners = (List<?>) f.get(EMClient.getInstance().chatManager());
        int before = listeners.size();
        c.pause().resume().pause().resume();
        assertNull(nextStarted());
        assertEquals(before, listeners.size());
        // Destroy must remove exactly one listener, the one main added.
        c.pause().stop().destroy();
        assertEquals(before - 1, listeners.size());
        // After destroy, a new unread message and a contact-changed broadcast must leave the
        // unread label hidden, since the destroyed screen no longer reacts.
        EMMessage m = EMMessage.createTxtSendMessage("你好", COACH_SLOTS);
        set(m, EMMessage.class, "unread", true);
        EMClient.getInstance().chatManager().getConversation("13700000011", true).getAllMessages().add(m);
        LocalBroadcastManager.getInstance(c.get()).sendBroadcast(new Intent("action_contact_changed"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(text(c.get(), R.id.tv_main_empty_intr));
    }

    @Test
    public void advertDownloadedAndShownOnNextStart() throws Exception {
        set(null, Glide.class, "glide", null); // Glide's singletons would keep an earlier test's cache folder
        set(null, DiskLruCacheWrapper.class, "wrapper", null);
        set(RequestManagerRetriever.get(), RequestManagerRetriever.class, "applicationManager", null);
        openMain(COACH_SLOTS);
        File dir = Glide.getPhotoCacheDir(RuntimeEnvironment.getApplication());
        // Waits until the advert is cached and exactly one Glide disk entry file ending in .0
        // exists; that file's bytes must equal those served at the advert picture URL.
        waitFor(() -> ProjectApplication.IsAdvertisementCache() && dir.listFiles((d, n) -> n.endsWith(".0")).length == 1);
        String pic = server.baseUrl() + "pic/advert.png";
        assertEquals(pic, ProjectApplication.getAdvertisementJsonCache().get(0).getPic());
        File[] cached = dir.listFiles((d, n) -> n.endsWith(".0"));
        try (InputStream in = new URL(pic).openStream()) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(cached[0].toPath()));
        }
        while (nextStarted() != null) ;
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        // Advancing the main looper three seconds runs the welcome screen's delayed start, which
        // with a cached advert opens the advert screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(WelcomeAdActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void tilesOpenScreensAndReturnReloads() throws Exception {
        MainActivity main = openMain(COACH_SLOTS);
        // Each pair is a tile id and the activity its click must start.
        Object[][] tiles = {{R.id.iv_coach_infor, CoachDetailInforActivity.class}, {R.id.tv_main_teach_log, TeachStatisticActivity.class},
                {R.id.tv_teach_interac, ChatListActivity.class}, {R.id.tv_main_work_manage, WorkforceManageActivity.class}};
        for (Object[] t : tiles) assertEquals(((Class<?>) t[1]).getName(), click(main.findViewById((int) t[0])).getComponent().getClassName());
        // The student tile opens a web page screen, with title and address passed in the
        // HTML_TITLE and HTML_URL extras.
        Intent html = click(main.findViewById(R.id.tv_main_student_manage));
        assertEquals("驾考新规", html.getStringExtra("HTML_TITLE"));
        assertEquals(server.baseUrl() + "newdriving.html", html.getStringExtra("HTML_URL"));
        // The message screen is actually opened and loaded before its result is returned, so
        // main's reload after RESULT_OK must show the count the server holds after that load.
        Intent msgs = click(main.findViewById(R.id.tv_main_msg_noti));
        open(msgs);
        waitForLoading();
        shadowOf(main).receiveResult(msgs, Activity.RESULT_OK, null);
        waitForLoading();
        assertEquals(String.valueOf(post("index", "coachid", "1").getJSONObject("data").getInt("msg")), text(main, R.id.tv_main_empty));
        Intent orders = click(main.findViewById(R.id.tv_main_order));
        assertEquals(OrderManagerActivity.class.getName(), orders.getComponent().getClassName());
        // Fetching pages 2 and 3 of type-1 system messages directly lowers the server's count, so
        // the reload after the order screen's result must hide the count label.
        for (String page : new String[]{"2", "3"}) post("get_sys_infor", "coachid", "1", "type", "1", "page", page);
        shadowOf(main).receiveResult(orders, Activity.RESULT_OK, null);
        waitForLoading();
        assertNull(text(main, R.id.tv_main_empty));
    }

    @Test
    public void accountExceptionLogsOut() throws Exception {
        login(COACH_SLOTS);
        // Each case is an extra main reads on start and the message its offline dialog must show
        // under the same title.
        String[][] cases = {{"conflict", "同一帐号已在其他设备登录"}, {"account_removed", "此帐号已被移除"}, {"user_forbidden", "此帐号已被禁用"}};
        for (String[] c : cases) {
            Intent i = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra(c[0], true);
            Robolectric.buildActivity(MainActivity.class, i).setup();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals("下线通知", shadowOf(d).getTitle().toString());
            assertEquals(c[1], shadowOf(d).getMessage().toString());
        }
        while (nextStarted() != null) ;
        // Only the latest dialog's confirm is pressed; logout clears user data in the background,
        // hence the wait, then opens login and leaves the chat client logged out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> ProjectApplication.getUserData() == null);
        assertEquals(LoginActivity.class.getName(), nextStartedClass());
        assertFalse(EMClient.getInstance().isLoggedInBefore());
    }

    @Test
    public void coachProfileEvaluationsSettingsLogout() throws Exception {
        MainActivity main = openMain(COACH_SLOTS);
        // A code login made outside the app gives the coach a second server session, whose cookie
        // is used at the end to check that logout ended it as well.
        post("get_code_url", "mobile", COACH_SLOTS);
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + "login_url?mobile=" + COACH_SLOTS + "&code=" + server.lastCode(COACH_SLOTS)).openConnection();
        String cookie = c.getHeaderField("Set-Cookie").split(";")[0]; // a second session of the coach
        CoachDetailInforActivity coach = clickOpen(main.findViewById(R.id.iv_coach_infor));
        assertEquals("王建国", text(coach, R.id.tv_coach_name));
        assertEquals("男", text(coach, R.id.tv_coach_sex));
        assertEquals("浦东通达驾校", text(coach, R.id.tv_coach_school));
        assertEquals("JL3100001", text(coach, R.id.tv_coach_id));
        // The avatar loads asynchronously, so the test waits for a drawable instead of checking at
        // once.
        waitFor(() -> ((ImageView) coach.findViewById(R.id.iv_coach_icon)).getDrawable() != null);
        StuEvaluationListActivity evals = clickOpen(coach.findViewById(R.id.rela_coach_evula));
        waitForLoading();
        ListView lv = evals.findViewById(R.id.lv_common);
        assertEquals("张伟", row(lv, 0, R.id.ation_name));
        // Row 1 is an anonymous evaluation, so its name reads 匿名 instead of the student's.
        assertEquals("匿名", row(lv, 1, R.id.ation_name));
        ViewGroup stars = lv.getChildAt(1).findViewById(R.id.score_ll);
        // Children 3 and 4 of the score row must read a full star then an empty one.
        assertEquals("★☆", ((TextView) stars.getChildAt(3)).getText() + "" + ((TextView) stars.getChildAt(4)).getText());
        // An idle scroll state makes the screen fetch the next page; the adapter holds one item
        // beyond the rows, hence the minus one, so 12 evaluations remain after two pages.
        evals.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForLoading();
        assertEquals(12, lv.getAdapter().getCount() - 1);
        evals.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // Another idle scroll with no further pages only toasts the end-of-list message.
        assertEquals("已经到底了", ShadowToast.getTextOfLatestToast());
        SyssettingActivity set = clickOpen(coach.findViewById(R.id.rela_coach_set));
        // A file placed in ImageLoader's disk cache folder must be gone after clear cache is
        // tapped.
        File junk = new File(ImageLoader.getInstance().getDiskCache().getDirectory(), "junk");
        Files.write(junk.toPath(), new byte[]{1});
        set.findViewById(R.id.rela_set_clear_cache).performClick();
        assertFalse(junk.exists());
        assertEquals("file:///android_asset/policy.html", click(set.findViewById(R.id.rela_set_policy)).getStringExtra("HTML_URL"));
        // The coach's phone is a push tag while logged in, and logout must remove it.
        assertTrue(PushManager.getTags().contains(COACH_SLOTS));
        coach.findViewById(R.id.tv_coach_exit).performClick();
        waitForLoading();
        assertEquals(LoginActivity.class.getName(), nextStartedClass());
        assertNull(ProjectApplication.getUserData());
        assertFalse(EMClient.getInstance().isLoggedInBefore());
        assertFalse(PushManager.getTags().contains(COACH_SLOTS));
        // The second session's cookie now gets success false from index, so logout ended that
        // session on the server too.
        c = (HttpURLConnection) new URL(server.baseUrl() + "index").openConnection();
        c.setRequestProperty("Cookie", cookie);
        assertTrue(new String(c.getInputStream().readAllBytes(), "UTF-8").contains("\"success\":false"));
    }

    @Test
    public void recycledEvaluationRowDropsOldAvatar() {
        // Row 0 has a picture, row 1 is anonymous and row 2 has none; rows 1 and 2, each drawn
        // into the view made for row 0, must show the default avatar rather than row 0's picture.
        StuEvaListAdapter ad = new StuEvaListAdapter(items(StulaDto[].class,
                "[{is_anonymous:'0',picpath:'PIC'},{is_anonymous:'1'},{is_anonymous:'0'}]"), RuntimeEnvironment.getApplication());
        for (int i = 1; i <= 2; i++) assertTrue(defaultPicture(recycle(ad, 0, i, R.id.coach_ation_pic), R.id.coach_ation_pic));
    }
}
