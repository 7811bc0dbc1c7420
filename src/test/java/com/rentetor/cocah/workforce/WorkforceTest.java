/*
 * Tests the schedule screen opened from Main for two kinds of coach: one with hourly slots in
 * grid_today_work and one with three day parts in grid_today_work_old. Each cell is read as its
 * name, a space and its state text. Expected states come from the server's status numbers for the
 * same date, mapped through STATES. Tapping a cell switches open and closed slots on the server,
 * and later server reads and a reopened screen confirm that the change was kept.
 */
package com.rentetor.cocah.workforce;

import static org.junit.Assert.*;

import android.app.AlertDialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.TextView;

import com.rentetor.cocah.R;
import com.rentetor.cocah.TestSupport;
import com.rentetor.cocah.fragments.ProjectApplication;
import com.rentetor.cocah.ui.workforce.WorkforceManageActivity;

import java.net.URI;
import java.time.LocalDate;

import backend.BackendServer;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Schedule management (排班管理) from Main's "工时管理" tile. */
public class WorkforceTest extends TestSupport {
    /**
     * Status number to state text, with index 0 unused: 1 bookable, 2 booked, 3 expired, 4 closed.
     */
    private static final String[] STATES = {"", "可预约", "已预约", "已过期", "已关闭"};
    private static final LocalDate TODAY = LocalDate.now();

    private static WorkforceManageActivity openSchedule(String phone) throws Exception {
        WorkforceManageActivity a = clickOpen(openMain(phone).findViewById(R.id.tv_main_work_manage));
        waitForLoading();
        return a;
    }

    /**
     * Cell text is the name, a space and the state, for example "8:00 可预约".
     */
    private static String cell(GridView g, int i) {
        View v = g.getChildAt(i);
        return ((TextView) v.findViewById(R.id.tv_workforce_name)).getText() + " "
                + ((TextView) v.findViewById(R.id.tv_workforce_state)).getText();
    }

    /**
     * Returns the index of the first cell in that state, and fails the test when no cell has it.
     */
    private static int find(GridView g, int status) {
        for (int i = 0; i < g.getChildCount(); i++) {
            if (cell(g, i).endsWith(STATES[status])) return i;
        }
        throw new AssertionError("no slot " + STATES[status]);
    }

    private static void tap(GridView g, int i) {
        // Goes through the grid's item-click listener, with the row id equal to the position.
        g.performItemClick(g.getChildAt(i), i, i);
        waitForLoading();
    }

    private static int[] serverStatuses(String path, LocalDate date) throws Exception {
        // Sends the same request as the screen, so the test compares against the server's own
        // statuses.
        JSONArray a = post(path, "coachid", ProjectApplication.getUserData().getId(), "date", date.toString()).getJSONArray("data");
        int[] s = new int[a.length()];
        for (int i = 0; i < s.length; i++) s[i] = a.getJSONObject(i).getInt("status");
        return s;
    }

    private static void assertShows(GridView g, String path, LocalDate date, String... names) throws Exception {
        int[] s = serverStatuses(path, date);
        assertEquals(s.length, g.getChildCount());
        for (int i = 0; i < s.length; i++) {
            // Without names the slots are hours counted from 8:00, so the third cell is expected
            // to read "10:00" plus its state.
            assertEquals((names.length > 0 ? names[i] : (8 + i) + ":00") + " " + STATES[s[i]], cell(g, i));
        }
    }

    private static void pick(WorkforceManageActivity a, LocalDate d) {
        a.findViewById(R.id.tv_today_date).performClick();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        ((DatePicker) dlg.getWindow().findViewById(R.id.dpPicker)).updateDate(d.getYear(), d.getMonthValue() - 1, d.getDayOfMonth());
        dlg.getWindow().findViewById(R.id.YES).performClick();
        waitForLoading();
        assertEquals(d.toString(), ((TextView) a.findViewById(R.id.tv_today_date)).getText().toString());
    }

    @Test
    public void timeSlotCoachTogglesTodaysSlots() throws Exception {
        WorkforceManageActivity a = openSchedule(COACH_SLOTS);
        GridView g = a.findViewById(R.id.grid_today_work);
        assertEquals(TODAY.toString(), ((TextView) a.findViewById(R.id.tv_today_date)).getText().toString());
        assertShows(g, "workforce_time", TODAY);
        // Tapping an open slot closes it and tapping a closed one opens it; the booked slot stays
        // as it is.
        int open = find(g, 1), closed = find(g, 4), booked = find(g, 2);
        tap(g, open);
        tap(g, closed);
        tap(g, booked);
        // The booked tap is ignored without any toast.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(4, serverStatuses("workforce_time", TODAY)[open]);
        assertEquals(1, serverStatuses("workforce_time", TODAY)[closed]);
        assertTrue(cell(g, open).endsWith("已关闭") && cell(g, closed).endsWith("可预约") && cell(g, booked).endsWith("已预约"));
        // Reopening the screen shows that the server kept both changes.
        a.finish();
        g = openSchedule(COACH_SLOTS).findViewById(R.id.grid_today_work);
        assertTrue(cell(g, open).endsWith("已关闭") && cell(g, closed).endsWith("可预约"));
    }

    @Test
    public void traditionalCoachTogglesTodaysSlots() throws Exception {
        WorkforceManageActivity a = openSchedule(COACH_TRADITION);
        GridView g = a.findViewById(R.id.grid_today_work_old);
        // Traditional coaches see the three-part grid, and the hourly grid is hidden.
        assertEquals(View.GONE, a.findViewById(R.id.grid_today_work).getVisibility());
        assertShows(g, "workforce_tradition", TODAY, "上午", "下午", "晚上");
        int open = find(g, 1), closed = find(g, 4);
        // Only asserts that a booked part exists; it is never tapped.
        find(g, 2);
        tap(g, open);
        tap(g, closed);
        assertTrue(cell(g, open).endsWith("已关闭") && cell(g, closed).endsWith("可预约"));
        assertShows(g, "workforce_tradition", TODAY, "上午", "下午", "晚上");
    }

    @Test
    public void datePickerLoadsThatDayAndFailuresShow() throws Exception {
        WorkforceManageActivity a = openSchedule(COACH_SLOTS);
        GridView g = a.findViewById(R.id.grid_today_work);
        View blank = a.findViewById(R.id.relat_blank_bg), slots = a.findViewById(R.id.lin_work_bottom);
        pick(a, TODAY.minusDays(1));
        assertShows(g, "workforce_time", TODAY.minusDays(1));
        // Yesterday's slots show as expired, and tapping one does not change that.
        tap(g, 0);
        assertTrue(cell(g, 0).endsWith("已过期"));
        pick(a, TODAY.plusDays(1));
        assertShows(g, "workforce_time", TODAY.plusDays(1));
        // The port is saved so the server can be restarted on it after being stopped.
        int open = find(g, 1), port = URI.create(server.baseUrl()).getPort();
        server.stop();
        try {
            // With the server down, a tap fails with a toast and the slot keeps its state. Picking
            // another day then shows the blank retry view and hides the slots.
            tap(g, open);
            waitForToast("操作失败！");
            assertTrue(cell(g, open).endsWith("可预约"));
            pick(a, TODAY.plusDays(2));
            assertEquals(View.VISIBLE, blank.getVisibility());
            assertEquals(View.GONE, slots.getVisibility());
        } finally {
            server = BackendServer.start(port);
        }
        // Clicking the blank view retries with the server back, hiding the view and loading that
        // day's slots.
        blank.performClick();
        waitForLoading();
        assertEquals(View.GONE, blank.getVisibility());
        assertShows(g, "workforce_time", TODAY.plusDays(2));
    }
}
