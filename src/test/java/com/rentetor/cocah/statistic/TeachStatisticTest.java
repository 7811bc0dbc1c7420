/*
 * Tests the coach's monthly teaching statistics screen and its record detail, reached from Main,
 * against the test server. open fills the shared fields a and lv, which the helpers read, so most
 * tests call it first; two tests build their activities directly. Expected values come from
 * posting the same requests to the server and comparing its JSON with the texts, visibilities and
 * list counts shown. Paging is driven by scrolling the list to its end and reporting an idle
 * scroll state, and refresh is driven by calling the pull-to-refresh callback.
 */
package com.rentetor.cocah.statistic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.google.gson.Gson;
import com.rentetor.cocah.R;
import com.rentetor.cocah.TestSupport;
import com.rentetor.cocah.fragments.ProjectApplication;
import com.rentetor.cocah.model.dto.User;
import com.rentetor.cocah.model.dto.StatisticDto;
import com.rentetor.cocah.ui.statistic.StatisticDetailActivity;
import com.rentetor.cocah.ui.statistic.TeachStatisticActivity;
import com.rentetor.cocah.ui.statistic.adapter.StatisticListAdapter;

import java.net.URI;
import java.time.Duration;
import java.time.YearMonth;

import backend.BackendServer;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** Teaching statistics, on a Chinese phone (picker spinners: year, month, day). */
@Config(qualifiers = "zh-rCN")
public class TeachStatisticTest extends TestSupport {

    /**
     * Screen under test and its list; open sets both, and item, scrollToEnd, detail and
     * assertMonth rely on them.
     */
    private TeachStatisticActivity a;
    private ListView lv;

    private void open() throws Exception {
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        a = clickOpen(openMain(COACH_SLOTS).findViewById(R.id.tv_main_teach_log));
        waitForLoading();
        lv = a.findViewById(R.id.lv_common);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private StatisticDto item(int i) {
        return (StatisticDto) lv.getItemAtPosition(i);
    }

    private void assertMonth(YearMonth m) throws Exception {
        // Posts the same month query as the screen to compute the totals and row count it should
        // show.
        JSONObject d = post("statistic_list", "coachid", "1", "date", m.toString()).getJSONObject("data");
        // Takes the two month digits that follow the year and dash in the yyyy-MM form.
        String mm = m.toString().substring(5);
        assertEquals(m.toString(), text(a, R.id.tv_statistic_title));
        assertEquals(mm + "月当前总收入：" + d.getString("totalamount") + "元", text(a, R.id.tv_mounth_money));
        assertEquals(mm + "月当前总学时：" + d.getString("totalhour") + "小时", text(a, R.id.tv_mounth_hour));
        // The list shows at most the first 10 records plus one extra row, so a month with 3
        // records gives 4 rows and one with 25 gives 11.
        assertEquals(Math.min(10, d.getInt("total")) + 1, lv.getCount());
    }

    private void pick(YearMonth m) {
        a.findViewById(R.id.tv_statistic_title).performClick();
        View dlg = ShadowAlertDialog.getLatestAlertDialog().getWindow().getDecorView();
        DatePicker dp = dlg.findViewById(R.id.dpPicker);
        // The day spinner, looked up by its framework id, must be hidden so that only the year and
        // month are chosen.
        assertEquals(View.GONE, dp.findViewById(dp.getResources().getIdentifier("day", "id", "android")).getVisibility());
        // DatePicker months are zero-based, hence the minus one; the day is always set to 1.
        dp.updateDate(m.getYear(), m.getMonthValue() - 1, 1);
        dlg.findViewById(R.id.YES).performClick();
        waitForLoading();
    }

    private static void tap(View v) {
        // A down and then an up 50 ms later, followed by 200 ms of looper time, reach touch
        // listeners as a real tap, which performClick would not.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private void scrollToEnd() {
        // Scrolls 100 px at a time and checks every visible record row on each pass, stopping once
        // the last row is on screen.
        for (int first; ; lv.scrollListBy(100)) {
            first = lv.getFirstVisiblePosition();
            // The bound count - 2 leaves out the final row, which these checks do not treat as a
            // record.
            for (int i = first; i <= Math.min(lv.getLastVisiblePosition(), lv.getCount() - 2); i++) {
                // A row shows its date only when that date differs from the row above; the first
                // visible row must always show it. Two rows on the same day therefore show the
                // date once.
                boolean same = i > first && item(i).getTraindate().equals(item(i - 1).getTraindate());
                TextView date = lv.getChildAt(i - first).findViewById(R.id.tv_statistic_date);
                assertEquals(same ? "" : item(i).getTraindate(), date.getVisibility() == View.GONE ? "" : date.getText());
            }
            if (lv.getLastVisiblePosition() == lv.getCount() - 1) break;
        }
        // Reports an idle scroll at the end of the list, which the tests rely on to load the next
        // page.
        a.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private StatisticDetailActivity detail(String id) {
        // Walks the loaded rows until it finds the record with this id, then clicks that row and
        // opens the detail it starts.
        int i = 0;
        while (!id.equals(item(i).getId())) i++;
        clickRow(lv, i);
        StatisticDetailActivity d = open(nextStarted());
        waitForLoading();
        return d;
    }

    @Test
    public void monthListWithTotalsPagesAndRefreshes() throws Exception {
        open();
        assertMonth(YearMonth.now());
        scrollToEnd();
        // The first scroll grows the list from 11 rows to 13; a second scroll finds nothing more
        // and toasts that the end was reached.
        waitFor(() -> lv.getCount() == 13);
        scrollToEnd();
        waitForToast("已经到底了");
        // Pull to refresh reloads only the first page, taking the list back to 11 rows.
        a.onRefreshBegin((PtrFrameLayout) a.findViewById(R.id.ptr_frame));
        waitFor(() -> lv.getCount() == 11);
    }

    @Test
    public void monthPickerShowsThatMonth() throws Exception {
        open();
        scrollToEnd();
        waitFor(() -> lv.getCount() == 13);
        // Picking the previous month after paging must replace both pages with that month's data.
        pick(YearMonth.now().minusMonths(1));
        assertMonth(YearMonth.now().minusMonths(1));
    }

    @Test
    public void recordDetailAndPictures() throws Exception {
        open();
        scrollToEnd();
        waitFor(() -> lv.getCount() == 13);
        StatisticDetailActivity d = detail("501");
        JSONObject s = post("statistic_detail", "id", "501").getJSONObject("data");
        // Each pair maps a key in the detail JSON to the id suffix of the text view that shows it;
        // stuname, for example, is expected in tv_statistic_state.
        for (String kv : ("stuname=state recnum=name dsname=subj perdritype=time duration=money starttime=class_time"
                + " endtime=spech mileage=long avevelocity=sp licnum=coach_car simusn=timing comment=evua").split(" ")) {
            String[] k = kv.split("=");
            // Ids are looked up by name, and the key serves as the assertion message so a mismatch
            // names its field.
            assertEquals(k[0], s.getString(k[0]), text(d, d.getResources().getIdentifier("tv_statistic_" + k[1], "id", d.getPackageName())));
        }
        assertEquals("科目二", text(d, R.id.tv_statistic_phone));
        assertEquals(View.VISIBLE, d.findViewById(R.id.iv_right_more).getVisibility());
        // Record 501 must load all three thumbnails, and tapping its picture strip opens a pager
        // of five pictures whose first page reads "1 /5".
        for (int p : new int[]{R.id.iv_statistic_pic1, R.id.iv_statistic_pic2, R.id.iv_statistic_pic3})
            waitFor(() -> ((ImageView) d.findViewById(p)).getDrawable() != null);
        tap(d.findViewById(R.id.lin_statistic_pic));
        ViewPager pager = open(nextStarted()).findViewById(R.id.jvp_drive_area);
        assertEquals(5, pager.getAdapter().getCount());
        assertEquals("1 /5", ((TextView) pager.getChildAt(0).findViewById(R.id.tv_drive_area_detail)).getText());
        // Record 502 hides the more-arrow and the third thumbnail, and tapping its strip starts
        // nothing; record 503 hides the strip.
        StatisticDetailActivity t = detail("502");
        assertEquals(View.GONE, t.findViewById(R.id.iv_right_more).getVisibility());
        assertEquals(View.INVISIBLE, t.findViewById(R.id.iv_statistic_pic3).getVisibility());
        tap(t.findViewById(R.id.lin_statistic_pic));
        assertEquals(null, nextStartedClass());
        assertEquals(View.GONE, detail("503").findViewById(R.id.lin_statistic_pic).getVisibility());
    }

    @Test
    public void emptyMonthAndFailedRequestRetry() throws Exception {
        open();
        // Three months back there are no records, so the empty toast appears while the totals
        // still match the server.
        pick(YearMonth.now().minusMonths(3));
        waitForToast("当前无内容");
        assertMonth(YearMonth.now().minusMonths(3));
        pick(YearMonth.now());
        // The server is stopped so the refresh fails; finally restarts it on the same port so the
        // rest of the test can reach it.
        server.stop();
        try {
            a.onRefreshBegin((PtrFrameLayout) a.findViewById(R.id.ptr_frame));
            waitForToast("网络连接失败");
        } finally {
            server = BackendServer.start(URI.create(server.baseUrl()).getPort());
        }
        // After the failure the blank background shows; clicking it retries and, with the server
        // back, hides it and shows the month again.
        View blank = a.findViewById(R.id.relat_blank_bg);
        assertEquals(View.VISIBLE, blank.getVisibility());
        blank.performClick();
        waitForLoading();
        assertEquals(View.GONE, blank.getVisibility());
        assertMonth(YearMonth.now());
    }

    @Test
    public void refusedListAndMissingDetailStayUp() throws Exception {
        ProjectApplication.setUserData(new Gson().fromJson("{id:'1',sn:'JL0'}", User.class)); // a coach number the server no longer has
        // Built directly with that user and no list field set; the refused request leaves the
        // money total at 0.
        a = Robolectric.buildActivity(TeachStatisticActivity.class).setup().get();
        waitForToast("教练编号不符");
        assertTrue(text(a, R.id.tv_mounth_money).endsWith("：0元"));
        // Id 0 gives the missing-record toast, and clicking the picture strip afterwards starts
        // nothing.
        StatisticDetailActivity d = Robolectric.buildActivity(StatisticDetailActivity.class, new Intent().putExtra("id", "0")).setup().get();
        waitForToast("记录不存在");
        d.findViewById(R.id.lin_statistic_pic).performClick();
        assertNull(nextStartedClass());
    }

    @Test
    public void recycledRowsKeepDateHeadersAndDropOldPicture() {
        // Two records on the same day, only the first of them with a picture.
        StatisticListAdapter ad = new StatisticListAdapter(items(StatisticDto[].class,
                "[{traindate:'2026-01-02',picpath:'PIC'},{traindate:'2026-01-02'}]"), RuntimeEnvironment.getApplication());
        // recycle is passed positions 0 and 1. The view it returns must show the default picture
        // and hide the repeated date, and handing that view back for row 0 must show the date
        // again.
        View row = recycle(ad, 0, 1, R.id.iv_statistic_icon);
        assertTrue(defaultPicture(row, R.id.iv_statistic_icon));
        assertEquals(View.GONE, row.findViewById(R.id.tv_statistic_date).getVisibility());
        assertEquals(View.VISIBLE, ad.getView(0, row, null).findViewById(R.id.tv_statistic_date).getVisibility());
    }
}
