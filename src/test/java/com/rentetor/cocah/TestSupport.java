package com.rentetor.cocah;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.hyphenate.chat.EMClient;
import com.rentetor.cocah.fragments.Config;
import com.rentetor.cocah.fragments.ProjectApplication;
import com.rentetor.cocah.model.dto.User;
import com.rentetor.cocah.ui.main.MainActivity;
import com.rentetor.cocah.widget.LoadingDialog;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import backend.BackendServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Base of the Robolectric tests: the backend stand-in runs in-process on the port of fragments.Config,
 * reseeded before each test; helpers wait for answers that background threads post to the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestSupport {
    /** The seed's time-slot coach (coachtype 2) and traditional coach (coachtype 1). */
    public static final String COACH_SLOTS = "13800000001";
    public static final String COACH_TRADITION = "13800000002";

    protected static BackendServer server;

    @Before
    public void startServer() {
        if (server == null) {
            server = BackendServer.start(URI.create(Config.SERVER).getPort());
        }
        server.reset();
        EMClient.getInstance().logout(true, null);
    }

    /** Runs the main looper until the condition holds, at most ten seconds. */
    public static void waitFor(Callable<Boolean> condition) {
        long deadline = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < deadline) {
                shadowOf(Looper.getMainLooper()).idle();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(10);
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        throw new AssertionError("condition not met in time");
    }

    /** Waits until the main looper has delivered a toast with this text. */
    public static void waitForToast(final String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Posts a form to the backend stand-in directly and returns its answer. */
    public static JSONObject post(String path, String... keyValues) throws Exception {
        StringBuilder body = new StringBuilder();
        for (int i = 0; i < keyValues.length; i += 2) {
            body.append(i == 0 ? "" : "&").append(keyValues[i]).append('=')
                    .append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        try (InputStream in = c.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Logs the coach in on the server with an SMS code and keeps the user as the login screen does. */
    public static User login(String phone) throws Exception {
        post("get_code_url", "mobile", phone);
        JSONObject answer = post("login_url", "mobile", phone, "code", server.lastCode(phone));
        User user = new Gson().fromJson(answer.getJSONObject("data").toString(), User.class);
        ProjectApplication.setUserData(user);
        ProjectApplication.setFristStart(true);
        return user;
    }

    /** The next activity started from the application, or null. */
    public static Intent nextStarted() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The next started activity's class name, skipping the system settings screen Main may ask for. */
    public static String nextStartedClass() {
        Intent intent;
        do {
            intent = nextStarted();
        } while (intent != null && intent.getComponent() == null);
        return intent == null ? null : intent.getComponent().getClassName();
    }

    /** Builds, creates, starts and resumes the activity that the intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Clicks the view and opens the activity that the click started. */
    public static <T extends Activity> T clickOpen(View view) {
        view.performClick();
        Intent intent;
        do {
            intent = nextStarted();
        } while (intent != null && intent.getComponent() == null);
        if (intent == null) {
            throw new AssertionError("the click started no activity");
        }
        return open(intent);
    }

    /** Logs the coach in and opens Main as the start does, its index loaded. */
    public static MainActivity openMain(String phone) throws Exception {
        login(phone);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitForLoading();
        return main;
    }

    /** Waits until every loading dialog that a request showed is dismissed: its answer has arrived. */
    public static void waitForLoading() {
        waitFor(() -> {
            for (Dialog dialog : ShadowDialog.getShownDialogs()) {
                if (dialog instanceof LoadingDialog && dialog.isShowing()) {
                    return false;
                }
            }
            return true;
        });
    }

    /** Clicks a list row as a person would. */
    public static void clickRow(ListView list, int position) {
        shadowOf(list).populateItems();
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** List items of the array type from lenient JSON; PIC stands for a picture that the backend stand-in serves. */
    public static List<Object> items(Class<?> arrayType, String json) {
        return Arrays.asList((Object[]) new Gson().fromJson(json.replace("PIC", server.baseUrl() + "pic/row.png"), arrayType));
    }

    /** Binds row from until its picture has loaded, then binds row to into the same view, as a scrolled list reuses it. */
    public static View recycle(BaseAdapter adapter, int from, int to, int picture) {
        View row = adapter.getView(from, null, null);
        waitFor(() -> !defaultPicture(row, picture));
        return adapter.getView(to, row, null);
    }

    /** Whether the image view shows the default square picture. */
    public static boolean defaultPicture(View row, int picture) {
        return shadowOf(((ImageView) row.findViewById(picture)).getDrawable()).getCreatedFromResId() == R.mipmap.default_image_square;
    }
}
