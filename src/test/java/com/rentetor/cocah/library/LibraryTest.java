/*
 * Exercises shared base classes and helpers through small screens defined inline. OrderGrid pages
 * orders through BaseGridActivity, AdScreen calls getNetData on BaseFragmentActivity, Publish
 * uploads several pictures through BaseMultiImageUploadActivity, and Head and HeadFragment pick,
 * crop and upload one picture through the upload bases. The tests drive these with Robolectric and
 * feed each activity result by hand (image selector, gallery, camera, crop). They write PNG files
 * with ImageIO as the picked pictures, then read the uploaded images back by URL to check their
 * pixel size. Other tests cover the area database copy and the three-wheel area picker, NetUtil's
 * status rule, and the image disk cache location.
 */
package com.rentetor.cocah.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.*;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.*;
import android.widget.*;

import com.google.gson.reflect.TypeToken;
import com.rentetor.cocah.R;
import com.rentetor.cocah.TestSupport;
import com.rentetor.cocah.db.CitySelectDialog;
import com.rentetor.cocah.db.DBManager;
import com.rentetor.cocah.fragments.*;
import com.rentetor.cocah.model.dto.*;
import com.rentetor.cocah.model.net.*;
import com.rentetor.cocah.ui.Base.*;
import com.rentetor.cocah.ui.order.adapter.OrderListAdapter;
import antistatic.spinnerwheel.AbstractWheel;
import com.soundcloud.android.crop.CropImageActivity;

import in.srain.cube.views.ptr.PtrFrameLayout;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.URL;
import java.util.*;

import javax.imageio.ImageIO;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.*;

/** Library pieces; base classes run through subclasses as screens. */
public class LibraryTest extends TestSupport {
    /**
     * Order grid over BaseGridActivity. Each request sends the base's current pageIndex, each
     * answer is parsed into OrderListDto rows by setData, and the orders_changed local broadcast
     * restarts the list through onRefreshBegin.
     */
    public static class OrderGrid extends BaseGridActivity {
        public OrderGrid() { super(R.layout.act_common_grid); }
        @Override public void getDatas() {}
        @Override public void initViews() {
            adapter = new OrderListAdapter(new ArrayList<>(), this);
            gv.setAdapter(adapter);
            // The first page is requested as soon as the adapter is set, so setup() alone starts
            // loading.
            request(true);
        }
        @Override protected void request(boolean isShow) {
            AjaxParams params = new AjaxParams();
            params.put("coachid", ProjectApplication.getUserData().getId());
            params.put("status", "1");
            params.put("page", "" + pageIndex);
            postList(params, FinalHttpFactory.ORDER_LIST, isShow);
        }
        /**
         * The anonymous TypeToken subclass keeps the generic type ArrayList<OrderListDto>, which
         * Gson needs to build list elements of the right class.
         */
        @Override protected void callSuccess(JSONObject o) { setData(o, new TypeToken<ArrayList<OrderListDto>>() {}.getType()); }
        @Override protected void callFail(Throwable t, int n, String m) {}
        /**
         * Registers the action that pagedGrid broadcasts. dealLocalBroadcast then refreshes,
         * bringing the grid back to page 1.
         */
        @Override protected void wrapLocalBroadcastFilter(IntentFilter f) { f.addAction("orders_changed"); }
        @Override protected void dealLocalBroadcast(Context c, Intent i) { onRefreshBegin(mFrameLayout); }
        /**
         * Reads the adapter's count, which, unlike the message lists, has no extra item.
         */
        int rows() { return adapter.getCount(); }
    }

    public static class AdScreen extends BaseFragmentActivity {
        public AdScreen() { super(R.layout.include_title); }
        @Override protected void getData() {}
        @Override protected void initView(Bundle b) {
            // Requests the advertisement with no parameters. onSuccess calls super first, then
            // shows the answer's pic field in the title, which getNetData() compares with a direct
            // post.
            getNetData(FinalHttpFactory.INIT_ADVERTISE, null, new ProjectAjaxCallBack("", this, true) {
                @Override public void onSuccess(Object t) {
                    super.onSuccess(t);
                    titleTv.setText(NetUtil.getData(NetUtil.getJsonObject(t.toString()), WelcomeAdEntity.class).getPic());
                }
            });
        }
    }

    /**
     * Screen for uploading several pictures. The right icon starts image selection, and each
     * finished upload passes a path made of two parts joined by "&".
     */
    public static class Publish extends BaseMultiImageUploadActivity {
        final List<String> uploads = new ArrayList<>();
        public Publish() { super(R.layout.act_common_grid); }
        @Override protected void getData() {}
        @Override protected void initView(Bundle b) {
            super.initView(b);
            ((GridView) findViewById(R.id.gv_common)).setAdapter(adapter);
            rightIv.setVisibility(View.VISIBLE);
            rightIv.setOnClickListener(v -> selectImages());
        }
        @Override protected void upLoadSuccess(String path) {
            uploads.add(path);
            // d[0] is added to the adapter's upload paths and d[1] to its shown data.
            // multiPictureUpload reads the first part back as an image URL.
            String[] d = path.split("&");
            adapter.getUploadPath().add(d[0]);
            adapter.getData().add(d[1]);
            adapter.notifyDataSetChanged();
        }
        List<?> shown() { return adapter.getData(); }
    }

    public static class Head extends BaseUpLoadActivity implements BaseUpLoadActivity.HandlePicListener {
        volatile String picpath;
        /**
         * The two numbers match the 200x150 size the tests expect of the uploaded picture.
         */
        public Head() { super(R.layout.act_coach_infor, 200, 150); }
        @Override public void getUploadData() {}
        /**
         * showDialog offers the picture sources. headPicture chooses item 1 and gets an
         * ACTION_PICK intent.
         */
        @Override public void initUploadView() { findViewById(R.id.iv_coach_icon).setOnClickListener(v -> showDialog()); }
        @Override public void getPic(Bitmap b, String path, Uri u) {
            // The upload is started on the UI thread. Its callback stores the result in a volatile
            // field, so the test's polling thread sees it.
            runOnUiThread(() -> upLoadPic(path, 0, r -> picpath = r));
        }
    }

    public static class HeadFragment extends BaseUpLoadFragment implements BaseUpLoadFragment.HandlePicListener {
        volatile String path;
        public HeadFragment() { super(R.layout.frg_subject_msg, 200, 150); }
        /**
         * Clicking the fragment's root view starts a camera capture directly.
         */
        @Override public void initUploadView() { rootView.setOnClickListener(v -> executeCamera()); }
        /**
         * Records only the local path of the processed picture, which headPictureInFragment then
         * reads as a file URL.
         */
        @Override public void getPic(Bitmap b, String p, Uri u) { path = p; }
    }

    private static String row(AbstractWheel w) {
        // Reads child 0 when the wheel's first item is current and child 1 otherwise, where the
        // test expects the current row to be drawn.
        return ((TextView) w.getChildAt(Math.min(1, w.getCurrentItem()))).getText().toString();
    }

    private static void scrollToFoot(OrderGrid grid) {
        GridView gv = grid.findViewById(R.id.gv_common);
        // Selecting the last cell and idling lets the grid lay out its end before the idle scroll
        // state triggers the load-more check.
        gv.setSelection(gv.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        grid.onScrollStateChanged(gv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static String png(String path, int w, int h) throws Exception {
        // Writes an all-black RGB PNG of the given size and returns its path, so the tests can
        // pass files in and check sizes afterwards.
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", new File(path));
        return path;
    }

    private static String size(String url) throws Exception {
        // Works for http: and file: URLs and returns, for example, "200x150".
        BufferedImage img = ImageIO.read(new URL(url));
        return img.getWidth() + "x" + img.getHeight();
    }

    private static void pick(Publish p, String... paths) {
        p.findViewById(R.id.iv_right).performClick();
        // Answers the selector that the click started, as if these paths had been chosen.
        shadowOf(p).receiveResult(shadowOf(p).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT, new ArrayList<>(Arrays.asList(paths))));
    }

    private static void crop(Activity host, Uri source) throws Exception {
        Intent crop = shadowOf(host).getNextStartedActivity();
        // Joining class name and data checks both in one assert: the crop screen was started with
        // the picked source URI.
        assertEquals(CropImageActivity.class.getName() + source, crop.getComponent().getClassName() + crop.getData());
        Uri out = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop output is written by hand as a 500x500 PNG, and the result then returns that
        // same URI.
        png(out.getPath(), 500, 500);
        shadowOf(host).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, out));
    }

    @Test // a copy of the area database broken off midway is made again next time
    public void areaPicker() {
        Activity host = Robolectric.setupActivity(Activity.class);
        Resources res = host.getResources();
        // The wrapped resources let the raw database copy get one read of at most 4096 bytes, then
        // fail with an IOException. getDatabase() must then return null instead of a half-copied
        // database.
        assertNull(new DBManager(new ContextWrapper(host) {
            @Override public Resources getResources() {
                return new Resources(res.getAssets(), res.getDisplayMetrics(), res.getConfiguration()) {
                    @Override public InputStream openRawResource(int id) {
                        return new FilterInputStream(res.openRawResource(id)) {
                            int reads;
                            @Override public int read(byte[] b) throws IOException {
                                if (reads++ > 0) throw new IOException("disk full");
                                return in.read(b, 0, 4096);
                            }
                        };
                    }
                };
            }
        }).getDatabase());
        TextView address = new TextView(host);
        // The picker opens with these province, city and area ids preselected, shown as the names
        // asserted next.
        CitySelectDialog d = new CitySelectDialog(host, "320000", "320100", "320102");
        List<String> confirmed = new ArrayList<>();
        d.setCallBack(() -> confirmed.add(d.getProvince_city_area_no_null()));
        d.setEditText(address);
        d.show();
        AbstractWheel wv1 = d.findViewById(R.id.wv1), wv2 = d.findViewById(R.id.wv2), wv3 = d.findViewById(R.id.wv3);
        assertEquals("江苏省 南京市 玄武区", row(wv1) + " " + row(wv2) + " " + row(wv3));
        // Changing the province makes the city wheel show its placeholder row and leaves the area
        // wheel with a single child.
        wv1.setCurrentItem(2);
        assertEquals("浙江省 --- |1", row(wv1) + " " + row(wv2) + " " + row(wv3) + "|" + wv3.getChildCount());
        wv2.setCurrentItem(1);
        wv3.setCurrentItem(2);
        d.findViewById(R.id.confirm).performClick();
        // Confirming writes the three names into the bound TextView, separated by three spaces
        // each.
        assertEquals("浙江省   杭州市   西湖区", address.getText());
        // Ids and names are joined into one string so a single assert checks all six getters.
        assertEquals("330000330100330106浙江省杭州市西湖区", "" + d.getSelectProvinceId() + d.getSelectedCityId()
                + d.getSelectedAreaId() + d.getSelectProvince() + d.getSelectedCity() + d.getSelectedArea());
        d.show();
        // Area item 0 is the placeholder, so confirming drops the area: its id becomes null and
        // only province and city are written.
        wv3.setCurrentItem(0);
        d.findViewById(R.id.confirm).performClick();
        assertEquals("浙江省   杭州市", address.getText());
        assertNull(d.getSelectedAreaId());
        // The callback ran once per confirm, receiving the names joined with "-" and, the second
        // time, no area.
        assertEquals("[浙江省-杭州市-西湖区, 浙江省-杭州市]", confirmed.toString());
        wv1.setCurrentItem(1);
        d.setWheelDefault();
        assertEquals("浙江省 杭州市", row(wv1) + " " + row(wv2));
    }

    @Test
    public void pagedGrid() throws Exception {
        login(COACH_SLOTS);
        OrderGrid grid = Robolectric.buildActivity(OrderGrid.class).setup().get();
        waitForLoading();
        // The first page holds 10 orders. The second brings 3 more, and since 3 is fewer than a
        // full page, paging stops there.
        assertEquals(10, grid.rows());
        scrollToFoot(grid);
        assertEquals(View.VISIBLE, grid.findViewById(R.id.pb).getVisibility());
        waitFor(() -> grid.rows() == 13);
        scrollToFoot(grid);
        // Scrolling past the last page shows the toast at once, without a request or a wait.
        assertEquals("已经到底了", ShadowToast.getTextOfLatestToast());
        LocalBroadcastManager.getInstance(grid).sendBroadcast(new Intent("orders_changed"));
        // The broadcast triggers a refresh, which reloads only page 1.
        waitFor(() -> grid.rows() == 10);
    }

    @Test
    public void multiPictureUpload() throws Exception {
        Publish p = Robolectric.buildActivity(Publish.class).setup().get();
        // Three pictures: 900x700, 640x640 and 80x60.
        String dir = p.getCacheDir() + "/", a = png(dir + "a.png", 900, 700), b = png(dir + "b.png", 640, 640), c = png(dir + "c.png", 80, 60);
        pick(p, a, b);
        waitFor(() -> p.uploads.size() == 2);
        // The first upload comes back as 300x300, whatever the source picture's shape.
        assertEquals("300x300", size(p.uploads.get(0).split("&")[0]));
        // Picking b again together with c adds only one upload, giving 3 instead of 4.
        pick(p, b, c);
        waitFor(() -> p.uploads.size() == 3);
        // After the second pick, the shown data holds exactly the entries of the second and third
        // uploads, in that order.
        assertEquals(Arrays.asList(p.uploads.get(1).split("&")[1], p.uploads.get(2).split("&")[1]), p.shown());
    }

    @Test // gallery
    public void headPicture() throws Exception {
        Head h = Robolectric.buildActivity(Head.class).setup().get();
        h.findViewById(R.id.iv_coach_icon).performClick();
        // Item 1 of the source dialog leads to the gallery.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent gallery = shadowOf(h).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, gallery.getAction());
        Uri picked = Uri.fromFile(new File(png(h.getCacheDir() + "/g.png", 800, 800)));
        shadowOf(h).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // The gallery result starts the crop step on the picked URI. crop() then answers it with a
        // 500x500 picture.
        crop(h, picked);
        waitFor(() -> h.picpath != null);
        // The 800x800 pick, cropped to 500x500, is uploaded at the 200x150 size given to the
        // constructor.
        assertEquals("200x150", size(h.picpath));
    }

    @Test // camera, fragment
    public void headPictureInFragment() throws Exception {
        // External storage is reported as mounted before the click that starts the camera.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HeadFragment f = new HeadFragment();
        // commitNow attaches the fragment synchronously, so getView() is non-null on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        f.getView().performClick();
        Intent camera = shadowOf(host).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri photo = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        png(photo.getPath(), 1200, 900);
        // The camera returns no data Intent. The photo is the file just written at its
        // EXTRA_OUTPUT URI.
        shadowOf(host).receiveResult(camera, Activity.RESULT_OK, null);
        crop(host, photo);
        waitFor(() -> f.path != null);
        // f.path is a plain file path, so the "file:" prefix turns it into a URL. The 1200x900
        // photo ends at 200x150.
        assertEquals("200x150", size("file:" + f.path));
    }

    @Test
    public void getNetData() throws Exception {
        AdScreen screen = Robolectric.buildActivity(AdScreen.class).setup().get();
        waitForLoading();
        // The title must equal the pic field of the same request posted directly.
        assertEquals(post("init_advertise").getJSONObject("data").getString("pic"),
                ((TextView) screen.findViewById(R.id.tv_title)).getText());
    }

    @Test // NetUtil status/error_msg rule; ImageLoaderFactory disk cache under PATH_CACHE_IMAGES
    public void netRules() throws Exception {
        assertTrue(NetUtil.getStatus(post("get_code_url", "mobile", COACH_SLOTS)));
        // A rejected phone number gives false and a toast with the server's message.
        assertFalse(NetUtil.getStatus(post("get_code_url", "mobile", "123")));
        assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
        // A null error_msg and a non-JSON body also give false, but show no toast, so exactly one
        // toast was shown in all.
        assertFalse(NetUtil.getStatus(new JSONObject("{\"success\":false,\"error_msg\":null}")));
        assertFalse(NetUtil.getStatus(NetUtil.getJsonObject("<html>")));
        assertEquals(1, ShadowToast.shownToastCount());
        String url = server.baseUrl() + "pic/stu11.png";
        ImageView iv = new ImageView(Robolectric.setupActivity(Activity.class));
        // Loading a picture the server serves must leave a disk cache file under
        // Config.PATH_CACHE_IMAGES.
        ImageLoaderFactory.getImageLoader().displayImage(url, iv);
        waitFor(() -> iv.getDrawable() != null);
        File cached = ImageLoaderFactory.getDiscCacheImageFile(url);
        assertTrue(cached.exists() && cached.getPath().startsWith(Config.PATH_CACHE_IMAGES));
    }
}
