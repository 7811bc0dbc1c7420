/*
 * System settings screen with two rows. One clears the Universal Image Loader disk cache and
 * confirms with a toast; the other opens the bundled service agreement in ShowHtmlActivity.
 * initView sets up the title bar and makes the activity the click listener for both rows, and
 * onClick chooses the action by the clicked view's id.
 */
package com.rentetor.cocah.ui.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.rentetor.cocah.R;
import com.rentetor.cocah.ui.Base.BaseActivity;
import com.rentetor.cocah.ui.showhtml.ShowHtmlActivity;
import com.rentetor.cocah.util.ToastUtil;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 系统设置：清除图片缓存、服务协议
 */
public class SyssettingActivity extends BaseActivity implements View.OnClickListener {
    @ViewInject(id = R.id.rela_set_clear_cache)
    private RelativeLayout rela_set_clear_cache;
    @ViewInject(id = R.id.rela_set_policy)
    private RelativeLayout rela_set_policy;

    public SyssettingActivity() {
        super(R.layout.act_syssetting, true);
    }

    @Override
    protected void getData() {

    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        leftIv.setVisibility(View.VISIBLE);
        rl_title.setBackgroundColor(getResources().getColor(R.color.t03b8cd));
        titleTv.setText("系统设置");
        titleTv.setVisibility(View.VISIBLE);
        rela_set_clear_cache.setOnClickListener(this);
        rela_set_policy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rela_set_clear_cache:
                // The disk cache has no size limit (see ImageLoaderFactory), so it is emptied here.
                ImageLoader.getInstance().clearDiskCache();
                // Only the disk cache is cleared; images already held in memory can still be
                // shown.
                ToastUtil.showToast("缓存已清除");
                break;
            case R.id.rela_set_policy:
                Intent intent = new Intent(SyssettingActivity.this, ShowHtmlActivity.class);
                intent.putExtra("HTML_URL", "file:///android_asset/policy.html");
                intent.putExtra("HTML_TITLE", "服务协议");
                // These extra keys have to match the names ShowHtmlActivity reads.
                intent.putExtra("HTML_FLAG", 0x00);
                intent.putExtra("HTML_COLOR", "#01b6f2");
                startActivity(intent);
                break;
        }
    }
}
