/*
 * Calls each group of static CommonRemoteFunction requests from a running activity against the
 * backend server, checking the answers passed to a callback or the refusal toasts. The callback
 * only appends answers to got; answer waits for one, waits until loading has finished and takes
 * the oldest, so answers are read in call order. Tests needing a signed-in user open main and log
 * in with a verification code read back from the server.
 */
package com.rentetor.cocah.remote;

import static com.rentetor.cocah.model.remote.CommonRemoteFunction.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.rentetor.cocah.TestSupport;
import com.rentetor.cocah.ui.login.LoginActivity;
import com.rentetor.cocah.widget.LoadingDialog;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Each group of CommonRemoteFunction's calls from an app activity against the backend stand-in. */
public class RemoteCallsTest extends TestSupport {
    /**
     * Answers in arrival order; each test reads as many as its calls should produce.
     */
    private final List<String> got = new ArrayList<>();
    private final CallBack cb = got::add;

    private String answer() {
        // Waiting for loading as well means the request has fully finished before the next call or
        // assertion.
        waitFor(() -> !got.isEmpty());
        waitForLoading();
        return got.remove(0);
    }

    private JSONObject data() throws Exception {
        return new JSONObject(answer()).getJSONObject("data");
    }

    /**
     * A refusal shows the server's message as a toast and must never reach the callback.
     */
    private void refused(String msg) {
        waitForToast(msg);
        waitForLoading();
        assertTrue(got.isEmpty());
    }

    /**
     * The code request's own answer is only the sent notice; the code itself is read from the
     * server, which keeps the last code per phone.
     */
    private String code(Activity a, String phone) {
        getCodeAction(phone, a, cb);
        assertEquals("验证码已发送", answer());
        return server.lastCode(phone);
    }

    /** Main opened for the coach, whose FinalHttp then logs in through loginPost as the given user. */
    private Activity main(String phone) throws Exception {
        Activity a = openMain(COACH_SLOTS);
        loginPost(phone, code(a, phone), a, cb);
        answer();
        return a;
    }

    private JSONObject me(Activity a) throws Exception {
        // An empty id asks for the signed-in user, as the phone check after login shows.
        getUserInfo("", a, cb);
        return data();
    }

    @Test
    public void upload() throws Exception {
        Activity a = openMain(COACH_SLOTS);
        File f = File.createTempFile("pic", ".png");
        // A 30 by 20 PNG is written to a temp file; the URL answered for it must serve the same
        // bytes.
        ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", f);
        upLoadPic(f.getPath(), a, cb);
        String url = answer();
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(Files.readAllBytes(f.toPath()), in.readAllBytes());
        }
        upLoadPic(f.getPath(), a, cb, "上传中");
        // Later uploads in this test are named up2 then up3; upLoadPic2 answers two addresses
        // joined by '&', both the same file here.
        assertTrue(answer().matches(".*/files/up2\\.png"));
        upLoadPic2(f.getPath(), a, cb, "上传中");
        String[] both = answer().split("&");
        assertTrue(both[0].endsWith("/files/up3.png") && both[1].equals(both[0]));
    }

    @Test
    public void codeAndLogin() throws Exception {
        // This login runs from the login screen, without main opened first.
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        loginPost(COACH_TRADITION, code(a, COACH_TRADITION), a, cb);
        assertEquals("李秀兰", data().getString("nickname"));
        assertEquals(COACH_TRADITION, me(a).getString("phone"));
    }

    @Test
    public void wrongCodeRefused() throws Exception {
        Activity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        code(a, COACH_SLOTS);
        // Picks a code sure to differ from the one issued: 111111 if the server issued 000000,
        // otherwise 000000.
        loginPost(COACH_SLOTS, "000000".equals(server.lastCode(COACH_SLOTS)) ? "111111" : "000000", a, cb);
        refused("验证码错误");
    }

    @Test
    public void scanLogin() throws Exception {
        Activity a = openMain(COACH_SLOTS);
        // A scan login with id 11 and a serial returns that user and stores the serial as scansn.
        scanLoginPost("11", "JL3100001", a, cb);
        assertEquals("张伟", data().getString("nickname"));
        assertEquals("JL3100001", me(a).getString("scansn"));
    }

    @Test
    public void registerAndBound() throws Exception {
        Activity a = openMain(COACH_SLOTS);
        registerPost("赵六", "男", "13900000009", "abcdef", code(a, "13900000009"), a, cb);
        assertEquals("", answer());
        getUserInfo("13900000009", a, cb);
        JSONObject u = data();
        // Registration stores 男 as gender 1 with city 310100; the bound variant stores 女 as 2
        // along with its open type and picture.
        assertEquals("赵六|1|310100", u.get("truename") + "|" + u.get("gender") + "|" + u.get("city"));
        registerBoundPost("小明", "女", "13900000008", "abcdef", code(a, "13900000008"), "http://p/h.png", "oid", "wx", a, cb);
        assertEquals("", answer());
        getUserInfo("13900000008", a, cb);
        u = data();
        assertEquals("小明|2|wx|http://p/h.png", u.get("nickname") + "|" + u.get("gender") + "|" + u.get("opentype") + "|" + u.get("picpath"));
    }

    @Test
    public void forgotAndChangePassword() throws Exception {
        Activity a = main(COACH_SLOTS);
        // After the reset the password is first1, so a change from first1 succeeds and a second
        // change still giving first1 is refused.
        forgetPwdPost(COACH_SLOTS, "first1", code(a, COACH_SLOTS), a, cb);
        assertEquals("", answer());
        repairPwdPost("second2", "first1", a, cb);
        assertTrue(new JSONObject(answer()).getBoolean("success"));
        repairPwdPost("third3", "first1", a, cb);
        refused("原密码错误");
    }

    @Test
    public void profileAndIdentity() throws Exception {
        Activity a = main(COACH_SLOTS);
        // Six requests go out before any answer is read; each answers an empty string, then one
        // lookup shows every change and auth set to 1.
        repairPerMsgRequest(p("nickname", "王教练"), a, cb);
        repairHeadRequest(p("picpath", "http://p/h.png"), a, cb);
        repairHeadBgRequest(p("bgpath", "http://p/b.png"), a, cb);
        repairAddressRequest(p("address", "龙阳路1号"), a, cb);
        repairGenderRequest(p("gender", "2"), a, cb);
        authIdentityRequest(p("truename", "王二", "idcard", "31010119800101123X"), a, cb);
        for (int i = 0; i < 6; i++) assertEquals("", answer());
        JSONObject u = me(a);
        assertEquals("王教练|http://p/h.png|http://p/b.png|龙阳路1号|2|王二", u.get("nickname") + "|" + u.get("picpath") + "|"
                + u.get("bgpath") + "|" + u.get("address") + "|" + u.get("gender") + "|" + u.get("truename"));
        assertEquals("1", u.getString("auth"));
    }

    private static AjaxParams p(String... kv) {
        AjaxParams p = new AjaxParams();
        // Arguments are read as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) p.put(kv[i], kv[i + 1]);
        return p;
    }

    @Test
    public void searchAndFriends() throws Exception {
        Activity a = main(COACH_SLOTS);
        // Searching 陈 on page 1 finds one user, id 13, whom the coach then applies to add.
        searchUserRequest("陈", "1", a, cb);
        JSONArray found = new JSONArray(answer());
        assertEquals("13|1", found.getJSONObject(0).get("id") + "|" + found.length());
        addFriendsRequest("1", "13", a, cb);
        assertEquals("2", answer());
        getApplyFriend(a, cb);
        JSONObject r = new JSONArray(answer()).getJSONObject(0);
        // The coach's first pending application is confirmed, returning the new friend 刘芳.
        confirmFriendsRequest("1", r.getString("phone"), r.getString("id"), a, cb);
        assertEquals("刘芳", new JSONObject(answer()).get("nickname"));
        // After friend 11 is removed, only 12 remains in the contact list.
        deleteFriend("11", "13700000011", a, cb);
        assertEquals("", answer());
        getContactList(a, cb);
        assertEquals("[\"12\"]", ids(answer()));
        // A fresh main logged in as 13700000013 sees one application, from uid 1.
        getApplyFriend(main("13700000013"), cb);
        assertEquals("[\"1\"]", ids(answer()));
    }

    private static String ids(String array) throws Exception {
        JSONArray l = new JSONArray(array), ids = new JSONArray();
        // Application entries carry uid and user entries id; each element yields uid when present,
        // otherwise id.
        for (int i = 0; i < l.length(); i++) ids.put(l.getJSONObject(i).optString("uid", l.getJSONObject(i).getString("id")));
        return ids.toString();
    }

    @Test
    public void userInfo() throws Exception {
        Activity a = openMain(COACH_SLOTS);
        getUserInfo("12", a, cb);
        assertEquals("刘芳", data().getString("nickname"));
        // The list lookup keeps the requested order, 11 then 2.
        getUserInfoList(Arrays.asList("11", "2"), a, cb);
        assertEquals("[\"11\",\"2\"]", ids(answer()));
    }

    @Test
    public void messageCount() throws Exception {
        Activity a = main(COACH_SLOTS);
        getNum(a, cb);
        JSONObject n = data();
        assertEquals(1, n.getInt("apply"));
        // Reading page 1 of type-1 system messages lowers msg by ten, and a new application from
        // 14 raises apply from 1 to 2.
        post("get_sys_infor", "coachid", "1", "type", "1");
        post("add_friend", "uid", "14", "add", "1");
        getNum(a, cb);
        JSONObject m = data();
        assertEquals(2 + "|" + (n.getInt("msg") - 10), m.get("apply") + "|" + m.get("msg"));
    }

    @Test
    public void changeCity() throws Exception {
        Activity a = main(COACH_SLOTS);
        changeAddress("110100", a, cb);
        assertEquals("", answer());
        assertEquals("110100", me(a).getString("city"));
    }

    @Test
    public void answerBookmarkExamWrong() throws Exception {
        Activity a = main(COACH_SLOTS);
        questionnum("q1", "1", "310100", "C1", "r1", "0", a, cb);
        bookmarkControl("q1", "0", a, cb);
        examRecorder("e1", "A,B", "r1", a, cb);
        xamRecorder(a, cb);
        // Answer, bookmark and both exam records each answer an empty string; bookmarking q1 again
        // and removing a wrong answer twice are refused.
        for (int i = 0; i < 4; i++) assertEquals("", answer());
        bookmarkControl("q1", "0", a, cb);
        refused("已收藏该题");
        removeWrong("q1", a, cb);
        assertEquals("", answer());
        removeWrong("q1", a, cb);
        refused("该题不在错题本中");
        // The direct post with is_del 1 drops the bookmark and returns the user's records: one
        // answer, no wrong ones, no bookmarks and exam e1.
        JSONObject r = post("api_bookmarkcontrol", "uid", "1", "questionId", "q1", "is_del", "1").getJSONObject("data");
        assertEquals("1|0|0|e1", r.getJSONArray("answers").length() + "|" + r.getJSONArray("wrong").length() + "|"
                + r.getJSONArray("bookmarks").length() + "|" + r.getJSONArray("exams").getJSONObject(0).get("eid"));
    }

    @Test
    public void cancelDropsAnswer() throws Exception {
        Activity a = main(COACH_SLOTS);
        // The request is sent and its loading dialog cancelled while the test holds the server
        // object's monitor.
        synchronized (server) {
            changeAddress("110100", a, cb);
            LoadingDialog d = (LoadingDialog) ShadowDialog.getLatestDialog();
            d.cancel();
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The server still applies the change; the sleep and idle give a late answer time to reach
        // the main looper, where the cancelled call must deliver neither callback nor toast.
        waitFor(() -> post("get_user_info", "uId", "1").getJSONObject("data").getString("city").equals("110100"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(got.isEmpty());
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
