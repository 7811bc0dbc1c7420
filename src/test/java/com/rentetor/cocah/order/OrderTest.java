/*
 * Exercises the order manager reached from main's order tile, its waiting and history tabs,
 * paging, search, detail, reminder and review screens against the backend server, plus the list
 * adapter on its own. Helpers find a tab's fragment, its list, the row count without the extra
 * adapter item, and a row's five labels joined by '|'. Some tests stop the server to force failed
 * loads; the static down flag lets restart bring it back on the configured port, either during the
 * test or after it in the After hook. Expected training dates are offsets from TODAY.
 */
package com.rentetor.cocah.order;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rentetor.cocah.R;
import com.rentetor.cocah.TestSupport;
import com.rentetor.cocah.chat.ui.ChatActivity;
import com.rentetor.cocah.fragments.Config;
import com.rentetor.cocah.model.dto.OrderListDto;
import com.rentetor.cocah.ui.Base.BaseListFragment;
import com.rentetor.cocah.ui.order.CoachStulaActivity;
import com.rentetor.cocah.ui.order.OrderDetailActivty;
import com.rentetor.cocah.ui.order.OrderHistoryFragment;
import com.rentetor.cocah.ui.order.OrderManagerActivity;
import com.rentetor.cocah.ui.order.OrderSearchActivty;
import com.rentetor.cocah.ui.order.OrderWaitFragment;
import com.rentetor.cocah.ui.order.adapter.OrderListAdapter;

import java.net.URI;
import java.time.LocalDate;

import backend.BackendServer;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Order screens from Main's order tile against the backend stand-in. */
public class OrderTest extends TestSupport {
    /**
     * Expected training dates in rows are computed as offsets from this value.
     */
    private static final LocalDate TODAY = LocalDate.now();

    private OrderManagerActivity openOrders() throws Exception {
        // Opening through main's order tile starts the screen the way the app does, with the coach
        // logged in.
        OrderManagerActivity a = clickOpen(openMain(COACH_SLOTS).findViewById(R.id.tv_main_order));
        waitForLoading();
        return a;
    }

    private static BaseListFragment tab(OrderManagerActivity a, Class<?> type) {
        // Returns the first attached fragment of the given type and fails the test if there is
        // none.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) if (type.isInstance(f)) return (BaseListFragment) f;
        throw new AssertionError(type);
    }

    private static ListView lv(Object o) {
        // A fragment is searched from its own view, an activity from its window's decor view; both
        // hold the list as lv_common.
        View v = o instanceof Fragment ? ((Fragment) o).getView() : ((Activity) o).getWindow().getDecorView();
        return (ListView) v.findViewById(R.id.lv_common);
    }

    private static int rows(Object o) {
        // The adapter holds one item more than there are orders, hence minus one; for example a
        // count of 11 means 10 orders.
        return (o instanceof ListView ? (ListView) o : lv(o)).getAdapter().getCount() - 1;
    }

    private static String row(ListView lv, int i) {
        shadowOf(lv).populateItems();
        StringBuilder b = new StringBuilder();
        for (int id : new int[]{R.id.tv_order_name, R.id.tv_statistic_stat, R.id.tv_order_sub, R.id.tv_order_phone, R.id.tv_order_time})
            b.append(((TextView) lv.getChildAt(i).findViewById(id)).getText()).append('|');
        return b.toString();
    }

    /**
     * Builds the expected row: r("张伟|已付款|科目二", TODAY, "08:00-10:00") gives the head, then "培训日期："
     * with TODAY, then "培训时段：08:00-10:00", each closed by '|', matching row's output.
     */
    private static String r(String head, Object day, String hour) {
        return head + "|培训日期：" + day + "|培训时段：" + hour + "|";
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * An idle scroll after layout asks for the next page; waiting for the progress view pb to be
     * GONE means the footer has finished before counts are read.
     */
    private static void scrollToFoot(BaseListFragment f) {
        shadowOf(lv(f)).populateItems();
        f.onScrollStateChanged(lv(f), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitForLoading();
        waitFor(() -> f.getView().findViewById(R.id.pb).getVisibility() == View.GONE);
    }

    /**
     * Reads an order straight from the server, so tests can check what the app's actions stored
     * there.
     */
    private static JSONObject order(String id) throws Exception {
        return post("order_detail", "orderid", id, "coachid", "1").getJSONObject("data");
    }

    // Both tabs' first pages; tab taps and swipes move label and page together.
    @Test
    public void tabsAndPagerAgree() throws Exception {
        OrderManagerActivity a = openOrders();
        ListView wait = lv(tab(a, OrderWaitFragment.class)), hist = lv(tab(a, OrderHistoryFragment.class));
        // The first page holds ten orders in each tab.
        assertEquals(10, rows(wait));
        assertEquals(r("张伟|已付款|科目二", TODAY, "08:00-10:00"), row(wait, 0));
        assertEquals(r("刘芳|未付款|科目三", TODAY, "14:00-15:00"), row(wait, 2));
        assertEquals(r("刘芳|已完成|科目二", TODAY.minusDays(1), "08:00-10:00"), row(hist, 0));
        ViewPager pager = a.findViewById(R.id.pager_order);
        a.findViewById(R.id.tv_order_history).performClick();
        assertEquals(1, pager.getCurrentItem());
        // The selected tab's label turns #faa24b, and the history underline shows only while
        // history is selected.
        assertEquals(Color.parseColor("#faa24b"), a.<TextView>findViewById(R.id.tv_order_history).getCurrentTextColor());
        assertEquals(View.VISIBLE, a.findViewById(R.id.v_order_history).getVisibility());
        pager.setCurrentItem(0);
        assertEquals(Color.parseColor("#faa24b"), a.<TextView>findViewById(R.id.tv_order_wait).getCurrentTextColor());
        assertEquals(View.GONE, a.findViewById(R.id.v_order_history).getVisibility());
    }

    private static View blank(BaseListFragment f) {
        return f.getView().findViewById(R.id.relat_blank_bg);
    }

    /**
     * Set only by stop, so restart starts a server only when one was stopped.
     */
    private static boolean down;

    private static void stop() {
        server.stop();
        down = true;
    }

    @After
    public void restart() {
        // The port is taken from the app's Config.SERVER address so the app reaches the new server
        // unchanged; clearing down keeps a second call from starting another server.
        if (down) server = BackendServer.start(URI.create(Config.SERVER).getPort());
        down = false;
    }

    // Failed loads show each tab's own blank view, its tap retries that tab; paging, end, refresh.
    @Test
    public void blankPerTabPagingRefresh() throws Exception {
        Activity main = openMain(COACH_SLOTS);
        // Stopping before the screen opens makes both tabs' first loads fail.
        stop();
        OrderManagerActivity a = clickOpen(main.findViewById(R.id.tv_main_order));
        waitForLoading();
        BaseListFragment wait = tab(a, OrderWaitFragment.class), hist = tab(a, OrderHistoryFragment.class);
        assertEquals(View.VISIBLE, blank(wait).getVisibility());
        assertEquals(View.VISIBLE, blank(hist).getVisibility());
        // Called during the test, restart clears down, so the After hook does nothing more.
        restart();
        // Retrying the waiting tab must leave history blank, showing each blank view reloads only
        // its own tab.
        blank(wait).performClick();
        waitFor(() -> rows(wait) == 10 && blank(wait).getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, blank(hist).getVisibility());
        blank(hist).performClick();
        waitFor(() -> rows(hist) == 10 && blank(hist).getVisibility() == View.GONE);
        scrollToFoot(wait);
        // The second page adds three orders, giving 13.
        assertEquals(13, rows(wait));
        assertEquals(r("孙磊|已付款|科目二", TODAY.plusDays(4), "14:00-16:00"), row(lv(wait), 10));
        // Clearing toasts ensures the end message checked next comes from the second scroll.
        ShadowToast.reset();
        scrollToFoot(wait);
        assertEquals("已经到底了", ShadowToast.getTextOfLatestToast());
        // A pull refresh reloads from the first page, dropping back to ten rows.
        wait.onRefreshBegin((PtrFrameLayout) wait.getView().findViewById(R.id.ptr_frame));
        waitFor(() -> rows(wait) == 10);
    }

    // A failed next page is stepped back, so the next scroll asks for the same page.
    @Test
    public void failedPageAskedAgain() throws Exception {
        BaseListFragment hist = tab(openOrders(), OrderHistoryFragment.class);
        stop();
        // With the server down the page request fails and the tab shows its blank view.
        scrollToFoot(hist);
        assertEquals(View.VISIBLE, blank(hist).getVisibility());
        restart();
        scrollToFoot(hist);
        // Thirteen rows show the second page arrived exactly once, neither skipped nor doubled.
        assertEquals(13, rows(hist));
        assertEquals(r("周敏|已退款|科目二", TODAY.minusDays(4), "15:00-16:00"), row(lv(hist), 4));
    }

    // A row's phone icon dials the student; the row opens its order's detail.
    @Test
    public void rowDialsAndOpensDetail() throws Exception {
        ListView wait = lv(tab(openOrders(), OrderWaitFragment.class));
        shadowOf(wait).populateItems();
        // Row 2 is order 102, whose student 13700000012 is offered through ACTION_DIAL rather than
        // called directly.
        wait.getChildAt(2).findViewById(R.id.iv_order_call).performClick();
        Intent dial = nextStarted();
        assertEquals(Intent.ACTION_DIAL + " tel:13700000012", dial.getAction() + " " + dial.getDataString());
        clickRow(wait, 2);
        Intent detail = nextStarted();
        assertEquals(OrderDetailActivty.class.getName(), detail.getComponent().getClassName());
        assertEquals("102", detail.getStringExtra("orderId"));
    }

    // Search refuses an empty box, pages, lists a new search's matches; clear empties box and list, then closes.
    @Test
    public void searchClearClose() throws Exception {
        OrderSearchActivty s = clickOpen(openOrders().findViewById(R.id.tv_order_search));
        EditText box = s.findViewById(R.id.edit_search);
        // A search action on an empty box only shows a toast.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForToast("请输入搜索内容");
        box.setText("137");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForLoading();
        shadowOf(lv(s)).populateItems();
        // Scrolling to the foot of the first results loads a second page, giving 20 rows for 137.
        s.onScrollStateChanged(lv(s), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> rows(s) == 20);
        // A new search replaces the list instead of appending: its five rows equal the server's
        // total for 张伟.
        box.setText("张伟");
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitForLoading();
        waitFor(() -> rows(s) == 5);
        assertEquals(5, post("order_search", "coachid", "1", "searchtext", "张伟").getInt("total"));
        for (int i = 0; i < 5; i++) assertTrue(row(lv(s), i).startsWith("张伟|"));
        // With text in the box the clear button empties box and results and keeps the screen;
        // pressed again on an empty box it closes.
        s.findViewById(R.id.tv_search_def).performClick();
        assertEquals("", box.getText().toString());
        assertEquals(0, rows(s));
        assertFalse(s.isFinishing());
        s.findViewById(R.id.tv_search_def).performClick();
        assertTrue(s.isFinishing());
    }

    /**
     * Starts the detail activity from the intent the row click produced, then waits for its data
     * before returning.
     */
    private OrderDetailActivty openDetail(int position) throws Exception {
        ListView wait = lv(tab(openOrders(), OrderWaitFragment.class));
        clickRow(wait, position);
        OrderDetailActivty d = open(nextStarted());
        waitForLoading();
        return d;
    }

    // Detail fields; the reminder is recorded and relabelled; call, chat and review open.
    @Test
    public void detailRemindCallChat() throws Exception {
        OrderDetailActivty d = openDetail(2);
        // Row 2 is an unpaid order, so its payment type reads 未支付 and the remind button is shown.
        assertEquals("刘芳 科目三 14:00-15:00 " + TODAY + " 浦东新区龙阳路训练场 " + TODAY + " 13:30 未支付 150元", String.join(" ",
                text(d, R.id.tv_order_name), text(d, R.id.tv_order_sub), text(d, R.id.tv_order_time), text(d, R.id.tv_order_subj),
                text(d, R.id.tv_order_car_adress), text(d, R.id.tv_order_car_time), text(d, R.id.tv_order_carch_type), text(d, R.id.tv_order_carch_money)));
        TextView press = d.findViewById(R.id.tv_order_pressformoney);
        assertEquals(View.VISIBLE, press.getVisibility());
        assertEquals(View.VISIBLE, d.findViewById(R.id.tv_right).getVisibility());
        // Reminding toasts, relabels the button and sets press to 1 on order 102 in the server.
        press.performClick();
        waitForToast("催款成功！");
        assertEquals("已催款", press.getText().toString());
        assertEquals(1, order("102").getInt("press"));
        d.findViewById(R.id.tv_order_call).performClick();
        assertEquals("tel:13700000012", nextStarted().getDataString());
        d.findViewById(R.id.tv_order_chat).performClick();
        Intent chat = nextStarted();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("13700000012", chat.getStringExtra("userId"));
        // The review button passes the order id in the id extra.
        d.findViewById(R.id.tv_right).performClick();
        assertEquals("102", nextStarted().getStringExtra("id"));
    }

    // Empty review refused; saved review closes, detail reloads with it and hides the button.
    @Test
    public void reviewSavedAndReloaded() throws Exception {
        // Row 0 is order 101, paid by WeChat Pay, so no remind button shows.
        OrderDetailActivty d = openDetail(0);
        assertEquals("微信支付", text(d, R.id.tv_order_carch_type));
        assertEquals(View.GONE, d.findViewById(R.id.tv_order_pressformoney).getVisibility());
        d.findViewById(R.id.tv_right).performClick();
        Intent review = nextStarted();
        CoachStulaActivity c = open(review);
        // Releasing with an empty text only toasts and keeps the review screen open.
        c.findViewById(R.id.tv_evaluate_release).performClick();
        assertEquals("投诉内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) c.findViewById(R.id.edit_evaluate)).setText("离合控制很稳");
        c.findViewById(R.id.tv_evaluate_release).performClick();
        waitForToast("评价成功！");
        assertTrue(c.isFinishing());
        assertEquals("离合控制很稳", order("101").getString("comment"));
        // Even a RESULT_CANCELED result makes the detail reload, after which the saved comment
        // shows and the review button is hidden.
        shadowOf(d).receiveResult(review, Activity.RESULT_CANCELED, null);
        waitForLoading();
        waitFor(() -> text(d, R.id.tv_order_relua).equals("离合控制很稳"));
        assertEquals(View.GONE, d.findViewById(R.id.tv_right).getVisibility());
    }

    @Test
    public void recycledRowDropsOldPicture() {
        // Row 0 has a picture and row 1 none; row 1, drawn into the view made for row 0, must show
        // the default icon.
        OrderListAdapter ad = new OrderListAdapter(items(OrderListDto[].class, "[{status:'1',picpath:'PIC'},{status:'1'}]"), RuntimeEnvironment.getApplication());
        assertTrue(defaultPicture(recycle(ad, 0, 1, R.id.iv_order_icon), R.id.iv_order_icon));
    }
}
