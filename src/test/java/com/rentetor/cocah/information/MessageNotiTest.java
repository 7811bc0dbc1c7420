/*
 * Tests the message notification screen opened from Main: a ViewPager whose two BaseListFragment
 * tabs page through get_sys_infor answers of type 1 and type 2. open() logs in, can stop the
 * server so the first loads fail, opens the screen by its tile, and always restarts the server on
 * the same port afterwards. Expected rows come from posting the same request directly through
 * msg(), so assertions follow the seed data without copying it. The tests cover tab switching, a
 * row opening its order, blank-screen retry, paging, refresh after a failure, and reuse of a row
 * view by the adapter.
 */
package com.rentetor.cocah.information;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.rentetor.cocah.R;
import com.rentetor.cocah.TestSupport;
import com.rentetor.cocah.model.dto.StuInforDto;
import com.rentetor.cocah.model.dto.SysInforDto;
import com.rentetor.cocah.ui.Base.BaseListFragment;
import com.rentetor.cocah.ui.information.MessageNotiListActivity;
import com.rentetor.cocah.ui.information.adapter.MessagelistAdapter;

import java.net.URI;

import backend.BackendServer;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Message notifications: student and system tabs. */
public class MessageNotiTest extends TestSupport {

    /**
     * Set by open(). tab(), assertTab() and the tests read it, so they must run after open().
     */
    private MessageNotiListActivity a;

    private BaseListFragment open(boolean serverDown) throws Exception {
        View tile = openMain(COACH_SLOTS).findViewById(R.id.tv_main_msg_noti);
        // Stopping the server before the click makes both tabs' first requests fail. The finally
        // block replaces the shared static server with a fresh one on the same port, even if
        // opening throws.
        if (serverDown) server.stop();
        try {
            a = clickOpen(tile);
            waitForLoading();
        } finally {
            if (serverDown) server = BackendServer.start(URI.create(server.baseUrl()).getPort());
        }
        return tab(0);
    }

    private BaseListFragment tab(int page) {
        // Relies on the fragment manager listing the tabs in pager order.
        return (BaseListFragment) a.getSupportFragmentManager().getFragments().get(page);
    }

    private static ListView list(BaseListFragment f) {
        ListView lv = f.getView().findViewById(R.id.lv_common);
        shadowOf(lv).populateItems();
        return lv;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void assertRow(BaseListFragment f, int i, JSONObject m) throws Exception {
        View row = list(f).getChildAt(i);
        assertEquals(m.getString("title"), text(row, R.id.tv_name_item_sysinfor));
        assertEquals(m.getString("description"), text(row, R.id.tv_msg_item_sysinfor));
        assertEquals(m.getString("createtime"), text(row, R.id.tv_data_item_sysinfor));
    }

    private static JSONObject msg(String type, int page, int i) throws Exception {
        return post("get_sys_infor", "coachid", "1", "type", type, "page", "" + page).getJSONArray("data").getJSONObject(i);
    }

    private void assertTab(int page) {
        assertEquals(page, ((ViewPager) a.findViewById(R.id.pager_msg_list)).getCurrentItem());
        // Only the current tab's indicator line is visible.
        assertEquals(page == 0 ? View.VISIBLE : View.GONE, a.findViewById(R.id.v_msg_stu).getVisibility());
        assertEquals(page == 1 ? View.VISIBLE : View.GONE, a.findViewById(R.id.v_sg_sys).getVisibility());
    }

    private static int rows(BaseListFragment f) {
        // The list's count is one more than the number of data rows. For example, one 10-message
        // page gives getCount() 11, and this returns 10.
        return list(f).getCount() - 1;
    }

    private static int blank(BaseListFragment f) {
        return f.getView().findViewById(R.id.relat_blank_bg).getVisibility();
    }

    private static void scrollToEnd(BaseListFragment f) {
        // Reporting an idle scroll triggers the fragment's load-more check. The wait ends when the
        // progress bar pb is hidden, which is at once if no load was started.
        f.onScrollStateChanged(list(f), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        waitFor(() -> f.getView().findViewById(R.id.pb).getVisibility() == View.GONE);
    }

    @Test
    public void tabsShowStudentAndSystemMessages() throws Exception {
        open(false);
        assertTab(0);
        // The first page holds 10 messages.
        assertEquals(10, rows(tab(0)));
        assertRow(tab(0), 0, msg("1", 1, 0));
        a.findViewById(R.id.tv_msg_sys).performClick();
        assertTab(1);
        assertRow(tab(1), 0, msg("2", 1, 0));
        ((ViewPager) a.findViewById(R.id.pager_msg_list)).setCurrentItem(0);
        assertTab(0);
    }

    @Test
    public void studentMessageOpensItsOrder() throws Exception {
        // Fetched before opening, so the expected message is row 1 of page 1 of the student tab.
        JSONObject m = msg("1", 1, 1);
        clickRow(list(open(false)), 1);
        Activity d = open(nextStarted());
        waitForLoading();
        // The row's oid is passed to the order detail as its orderId extra.
        assertEquals(m.getString("oid"), d.getIntent().getStringExtra("orderId"));
        assertEquals(m.getString("title"), text(d.getWindow().getDecorView(), R.id.tv_order_name));
    }

    @Test
    public void blankRetriesThenPagingAndRefresh() throws Exception {
        BaseListFragment f = open(true);
        // Both tabs start blank because neither first request got an answer.
        assertEquals(View.VISIBLE, blank(f));
        assertEquals(View.VISIBLE, blank(tab(1)));
        // Tapping the blank area retries only this tab, so tab 1 stays blank.
        f.getView().findViewById(R.id.relat_blank_bg).performClick();
        waitForLoading();
        assertEquals(View.GONE, blank(f));
        assertEquals(View.VISIBLE, blank(tab(1)));
        assertEquals(10, rows(f));
        scrollToEnd(f);
        assertEquals(20, rows(f));
        // Page 2 is appended after page 1, so its first message lands at row 10.
        assertRow(f, 10, msg("1", 2, 0));
        // A failed refresh leaves no old pages for the next scroll to add page 2 to again.
        server.stop();
        try {
            f.onRefreshBegin((PtrFrameLayout) f.getView().findViewById(R.id.ptr_frame));
            waitFor(() -> blank(f) == View.VISIBLE);
        } finally {
            server = BackendServer.start(URI.create(server.baseUrl()).getPort());
        }
        scrollToEnd(f);
        // After the failed refresh the list is empty, and scrolling to its end adds nothing.
        assertEquals(0, rows(f));
        f.getView().findViewById(R.id.relat_blank_bg).performClick();
        waitForLoading();
        scrollToEnd(f);
        assertEquals(20, rows(f));
        scrollToEnd(f);
        // The pages hold 10, 10 and 6 rows, giving 26 rows in all. A page shorter than a full one
        // ends the paging, so the next scroll only shows the toast.
        assertEquals(26, rows(f));
        scrollToEnd(f);
        waitForToast("已经到底了");
        f.onRefreshBegin((PtrFrameLayout) f.getView().findViewById(R.id.ptr_frame));
        // A refresh starts again from page 1, so the count drops back to 10.
        waitFor(() -> rows(f) == 10);
    }

    @Test
    public void recycledRowDropsOldTextsAndPicture() {
        // Runs the adapter in both modes, pairing type 1 with SysInforDto rows and type 2 with
        // StuInforDto rows, as the code constructs them.
        for (int type = 1; type <= 2; type++) {
            MessagelistAdapter ad = new MessagelistAdapter(items(type == 1 ? SysInforDto[].class : StuInforDto[].class,
                    "[{title:'t',description:'d',createtime:'c',picpath:'PIC'},{}]"), RuntimeEnvironment.getApplication(), type);
            View row = recycle(ad, 0, 1, R.id.iv_item_sys_infor);
            // Rebinding the empty item into the reused view must restore the default picture and
            // clear all three texts, so their joined text is empty.
            assertTrue(defaultPicture(row, R.id.iv_item_sys_infor));
            assertEquals("", text(row, R.id.tv_name_item_sysinfor) + text(row, R.id.tv_msg_item_sysinfor) + text(row, R.id.tv_data_item_sysinfor));
        }
    }
}
