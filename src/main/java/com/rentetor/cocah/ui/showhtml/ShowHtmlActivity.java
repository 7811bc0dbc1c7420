/*
 * Shows a web page in a WebView, with the URL, title, back-button behaviour and title-bar colour
 * passed in as intent extras. getData copies the extras into fields, and initView reads those
 * fields, so initView depends on getData having run first. Without a network connection, nothing
 * is loaded and a placeholder image is shown in place of the WebView. A load error swaps the views
 * the same way. The title comes from the extra when one is given; otherwise it comes from the
 * page's own title.
 */
package com.rentetor.cocah.ui.showhtml;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rentetor.cocah.R;
import com.rentetor.cocah.ui.Base.BaseActivity;
import com.rentetor.cocah.ui.main.MainActivity;
import com.rentetor.cocah.util.HttpsUtil;
import com.rentetor.cocah.util.IntentUtil;
import com.rentetor.cocah.util.LogUtil;

import net.tsz.afinal.annotation.view.ViewInject;

public class ShowHtmlActivity extends BaseActivity {

    @ViewInject(id = R.id.rela_html_title)
    RelativeLayout rela_html_title;

    @ViewInject(id = R.id.iv_backs)
    ImageView iv_backs;

    @ViewInject(id = R.id.tv_title)
    TextView tv_title;

    @ViewInject(id = R.id.webView_bn)
    WebView webView_bn;

    @ViewInject(id = R.id.act_the_network_img)
    ImageView act_the_network_img;

    public static final String HTML_URL = "HTML_URL";// 跳转URL
    public static final String HTML_TITLE = "HTML_TITLE";// 显示标题
    public static final String HTML_FLAG = "HTML_FLAG";// 返回位置
    public static final String HTML_COLOR = "HTML_COLOR";// 标题栏颜色

    private String url;
    private String mTitle = "有我护驾";
    private int backFlag;
    private String color = "#ffffff";

    public ShowHtmlActivity() {
        super(R.layout.act_show_html, false);
    }

    @Override
    protected void getData() {

        url = getIntent().getStringExtra(HTML_URL);
        // A missing extra gives null here. The title bar then shows the page's own title once
        // onReceivedTitle fires.
        mTitle = getIntent().getStringExtra(HTML_TITLE);
        // A default of 0 means the back button just finishes this screen.
        backFlag = getIntent().getIntExtra(HTML_FLAG, 0);
        // This replaces the "#ffffff" default, so callers must pass a string that Color.parseColor
        // accepts, such as "#ff6600".
        color = getIntent().getStringExtra(HTML_COLOR);
    }

    @Override
    protected void initView(Bundle savedInstanceState) {

        WebSettings webSetting = webView_bn.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setLoadWithOverviewMode(true);
        webSetting.setSavePassword(true);
        webSetting.setSaveFormData(true);
        webSetting.setSupportZoom(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        webSetting.setRenderPriority(WebSettings.RenderPriority.HIGH);
        // The cache mode is chosen once, at creation: normal cache rules when online, and cached
        // copies preferred when offline.
        if (HttpsUtil.isNetWorkConnected(this)) {
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        webSetting.setDomStorageEnabled(true);
        webSetting.setDatabaseEnabled(true);
        // getDir creates these private directories if they are missing, so the database and
        // app-cache paths always exist.
        String dbPath = this.getApplicationContext()
                .getDir("database", Context.MODE_PRIVATE).getPath();
        String appCacheDir = this.getApplicationContext()
                .getDir("cache", Context.MODE_PRIVATE).getPath();
        webSetting.setDatabasePath(dbPath);
        webSetting.setAppCachePath(appCacheDir);
        webSetting.setAppCacheEnabled(true);
        webSetting.setAllowFileAccess(true);
        webSetting.setAppCacheEnabled(true);
        rela_html_title.setBackgroundColor(Color.parseColor(color));
        webSetting.setJavaScriptEnabled(true);
        webSetting.setDefaultTextEncodingName("utf-8");
        webView_bn.setWebChromeClient(new WebChromeClientBase());
        webView_bn.setWebViewClient(new WebViewClientBase());
        LogUtil.d("ShowHtmlActivityUrl>>" + url);
        // Connectivity is checked again here. When offline, loadUrl is never called and only the
        // placeholder image is visible.
        if (HttpsUtil.isNetWorkConnected(this)) {
            webView_bn.setVisibility(View.VISIBLE);
            act_the_network_img.setVisibility(View.GONE);
            webView_bn.loadUrl(url);
        } else {
            webView_bn.setVisibility(View.GONE);
            act_the_network_img.setVisibility(View.VISIBLE);
        }
        // A null or empty title extra leaves the bar blank until onReceivedTitle supplies the page
        // title.
        if (mTitle != null && !mTitle.equals("")) {
            tv_title.setText(mTitle);
        } else {
            tv_title.setText("");
        }

        iv_backs.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Flag 0 closes this screen and flag 1 opens MainActivity. Any other value makes
                // the back button do nothing.
                switch (backFlag) {
                    case 0:
                        ShowHtmlActivity.this.finish();
                        break;
                    case 1:
                        IntentUtil.startIntent(ShowHtmlActivity.this,
                                MainActivity.class);
                        break;
                    default:
                        break;
                }

            }
        });
    }

    @Override
    protected void onDestroy() {
        // The WebView is hidden before super.onDestroy runs the base class teardown.
        webView_bn.getSettings().setBuiltInZoomControls(false);
        webView_bn.setVisibility(View.GONE);

        super.onDestroy();
    }

    /**
     * Most overrides here only delegate to WebChromeClient. Only the title and app-cache quota
     * callbacks change behaviour.
     */
    private class WebChromeClientBase extends WebChromeClient {
        public WebChromeClientBase() {

        }

        @Override
        public boolean onCreateWindow(WebView view, boolean isDialog,
                boolean isUserGesture, Message resultMsg) {
            return super.onCreateWindow(view, isDialog, isUserGesture, resultMsg);
        }

        @Override
        public void onReceivedTouchIconUrl(WebView view, String url,
                boolean precomposed) {
            super.onReceivedTouchIconUrl(view, url, precomposed);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            // The caller's title always wins over the page's title. For example, with mTitle
            // "Help", every page load shows "Help".
            if (mTitle != null && !mTitle.equals("")) {
                tv_title.setText(mTitle);
            } else {
                tv_title.setText(title);
            }
            super.onReceivedTitle(view, title);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReachedMaxAppCacheSize(long spaceNeeded,
                long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // The new quota is twice the space the page asked for. For example, a request of 512
            // KB grants a quota of 1 MB.
            quotaUpdater.updateQuota(2L * spaceNeeded);
        }
    }

    private class WebViewClientBase extends WebViewClient {

        public WebViewClientBase() {
        }

        /**
         * Every link is loaded in this same WebView and reported as handled, so navigation stays
         * inside this screen.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onLoadResource(WebView view, String url) {
            super.onLoadResource(view, url);
        }

        /**
         * This override does nothing and does not call super.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url,
                boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }

        /**
         * The parameter is named failingUrl, so url here resolves to the activity's field, the URL
         * the screen was opened with. The title is reset to the caller's title, and the
         * placeholder image replaces the WebView.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            LogUtil.d("ShowHtmlActivityUrl>>" + url);
            tv_title.setText(mTitle);
            webView_bn.setVisibility(View.GONE);
            act_the_network_img.setVisibility(View.VISIBLE);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

}
