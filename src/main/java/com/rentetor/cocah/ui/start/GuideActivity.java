/*
 * Runs a five-page onboarding ViewPager whose last page has a text button that moves on to login
 * or the main screen. A touch listener records how far the finger has dragged horizontally.
 * onPageScrolled combines that drag with the pager's own scroll fraction to fade pages and change
 * their padding during a swipe, and onPageScrollStateChanged clears those effects once the pager
 * is idle. A static flag lets a finger drag while at page index 2 schedule a single automatic jump
 * to the last page, at most once per process.
 */
package com.rentetor.cocah.ui.start;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentetor.cocah.R;
import com.rentetor.cocah.adapter.GuidePagerViewAdapter;
import com.rentetor.cocah.fragments.ProjectApplication;
import com.rentetor.cocah.ui.Base.BaseActivity;
import com.rentetor.cocah.ui.login.LoginActivity;
import com.rentetor.cocah.ui.main.MainActivity;
import com.rentetor.cocah.util.ImageUtil;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

public class GuideActivity extends BaseActivity implements ViewPager.OnPageChangeListener {

    /**
     * This flag is static, so it survives the activity being recreated and is cleared for the rest
     * of the process after the first scheduled jump.
     */
    private static boolean autoJumpPending = true;

    @ViewInject(id = R.id.guide_viewpager)
    private ViewPager guide_viewpager;
    private View guide_view1;
    private View guide_view2;
    private View guide_view3;
    private View guide_view4;
    private View guide_view5;
    private TextView guide_view5_text;
    private List<View> mViewList;
    private int currentItem;

    public GuideActivity() {
        super(R.layout.act_guide, false);
    }

    @Override
    protected void getData() {
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The flag is set as soon as the guide opens, not when it is completed. WelcomeActivity
        // treats a set flag as the guide having been seen and routes elsewhere.
        ProjectApplication.setFristStart(true);

        LayoutInflater mLi = LayoutInflater.from(this);
        // Each page is inflated with no parent so the adapter can attach it. Its image is loaded
        // through ImageUtil.readBitMap.
        guide_view1 = mLi.inflate(R.layout.guide_view1, null);
        ImageView iv1 = (ImageView) guide_view1
                .findViewById(R.id.guide_view1_img);
        iv1.setImageBitmap(ImageUtil.readBitMap(context, R.mipmap.guide_img1));
        guide_view2 = mLi.inflate(R.layout.guide_view2, null);
        ImageView iv2 = (ImageView) guide_view2
                .findViewById(R.id.guide_view2_img);
        iv2.setImageBitmap(ImageUtil.readBitMap(context, R.mipmap.guide_img2));
        guide_view3 = mLi.inflate(R.layout.guide_view3, null);
        ImageView iv3 = (ImageView) guide_view3
                .findViewById(R.id.guide_view3_img);
        iv3.setImageBitmap(ImageUtil.readBitMap(context, R.mipmap.guide_img3));
        guide_view4 = mLi.inflate(R.layout.guide_view4, null);
        ImageView iv4 = (ImageView) guide_view4
                .findViewById(R.id.guide_view4_img);
        iv4.setImageBitmap(ImageUtil.readBitMap(context, R.mipmap.guide_img4));
        guide_view5 = mLi.inflate(R.layout.guide_view5, null);
        ImageView iv5 = (ImageView) guide_view5
                .findViewById(R.id.guide_view5_img);
        // Only the fifth page has a control that leaves the guide.
        guide_view5_text = (TextView) guide_view5
                .findViewById(R.id.guide_view5_text);
        iv5.setImageBitmap(ImageUtil.readBitMap(context, R.mipmap.guide_img5));

        mViewList = new ArrayList<View>();
        mViewList.add(guide_view1);
        mViewList.add(guide_view2);
        mViewList.add(guide_view3);
        mViewList.add(guide_view4);
        mViewList.add(guide_view5);

        // The adapter shows pages in list order, so indexes 0 to 4 in onPageScrolled and the
        // setCurrentItem(4) jump refer to these five views.
        guide_viewpager.setAdapter(new GuidePagerViewAdapter(mViewList));
        guide_viewpager.setOnPageChangeListener(this);

        guide_view5_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // No stored user data sends the user to login; otherwise they go to the main
                // screen. Either way the guide finishes, so Back does not return to it.
                if (ProjectApplication.getUserData() == null) {
                    Intent intent = new Intent(GuideActivity.this,
                            LoginActivity.class);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(GuideActivity.this,
                            MainActivity.class);
                    startActivity(intent);
                }
                finish();
            }
        });

        // The listener returns false, so the ViewPager still handles the swipe. The listener only
        // records the drag. A positive offset means the finger moved right, and a negative offset
        // means it moved left.
        guide_viewpager.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = (int) event.getX();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        offset = (int) (event.getX() - downX);
                        break;
                    case MotionEvent.ACTION_UP:
                        offset = 0;
                        downX = 0;
                        break;
                }
                return false;
            }
        });
    }

    /**
     * These are written by the touch listener and read by onPageScrolled. Both are reset to 0 when
     * the finger lifts.
     */
    int downX = 0;
    int offset = 0;

    @Override
    public void onPageScrolled(int position, float positionOffset,
            int positionOffsetPixels) {

        // padding的最大值
        int paddingNum = 200;
        // Padding ranges from 0 to 100 px. With positionOffset 0.3, the incoming page gets (200 ×
        // 0.7) / 2 = 70 and the current page gets (200 × 0.3) / 2 = 30.
        int paddingNext = (int) ((paddingNum * (1 - positionOffset)) / 2);
        int paddingCurr = (int) ((paddingNum * (positionOffset)) / 2);
        int width = mViewList.get(position).getWidth();
        // scale is the drag distance as a fraction of the page width. For example, a drag of -270
        // px on a 1080 px page gives 0.25.
        float scale = Math.abs(offset) / (float) width;
        // A positionOffset of 0 means the pager itself is not moving, as when dragging past the
        // first or last page. The finger's drag is used instead, so scale 0.25 gives paddingNext
        // 75 and paddingCurr 25.
        if (positionOffset == 0) {
            paddingNext = (int) ((paddingNum * (1 - scale)) / 2);
            paddingCurr = (int) ((paddingNum * (scale)) / 2);
        }
        // On the first page, a rightward drag has no previous page to reveal. The page fades and
        // uses a negative right padding of twice paddingCurr, for example -50 for 25.
        if (position == 0) {// 第一个阶段
            if (offset > 0) {
                if (positionOffset == 0) {
                    mViewList.get(position).setAlpha(1 - scale);
                } else {
                    mViewList.get(position).setAlpha(scale);
                    mViewList.get(position + 1).setAlpha(
                            positionOffset);
                }
                mViewList.get(position).setPadding(paddingCurr, paddingCurr,
                        paddingCurr * -2, paddingCurr);

                mViewList.get(position + 1).setPadding(paddingNext,
                        paddingNext, paddingNext, paddingNext);
            } else {
                // With no drag at all (offset 0), the second page is kept fully opaque rather than
                // faded by scale.
                mViewList.get(position).setAlpha(1 - scale);

                if (offset != 0) {
                    mViewList.get(1).setAlpha(scale);
                } else {
                    mViewList.get(1).setAlpha(1);
                }
                mViewList.get(position).setPadding(paddingCurr, paddingCurr,
                        paddingCurr, paddingCurr);

                mViewList.get(position + 1).setPadding(paddingNext,
                        paddingNext, paddingNext, paddingNext);
            }
        } else {
            // On the last page, a leftward drag has no next page. The page fades by 1 - scale and
            // ends with a negative left padding of twice paddingCurr.
            if (position == mViewList.size() - 1) {// 最后一个阶段
                if (offset < 0) {

                    mViewList.get(position).setAlpha(1 - scale);
                    mViewList.get(position).setPadding(paddingCurr, paddingCurr,
                            paddingCurr, paddingCurr);
                    mViewList.get(position).setPadding(paddingCurr * -2,
                            paddingCurr, paddingCurr, paddingCurr);
                } else {

                    mViewList.get(position - 1).setPadding(paddingNext,
                            paddingNext, paddingNext, paddingNext);
                    mViewList.get(position).setPadding(paddingCurr, paddingCurr,
                            paddingCurr, paddingCurr);
                }
            } else {
                // Middle pages animate only when the finger is dragging and the pager is moving.
                // Both directions apply the same fade and padding to the current page and its two
                // neighbours.
                if (offset != 0 && positionOffset != 0) {
                    if (offset < 0) {

                        // The current page fades out as its neighbours fade in. At positionOffset
                        // 0.3, the current page's alpha is 0.7 and each neighbour's is 0.3.
                        mViewList.get(position).setAlpha(
                                1 - positionOffset);
                        mViewList.get(position + 1).setAlpha(
                                positionOffset);
                        mViewList.get(position - 1).setAlpha(
                                positionOffset);

                        mViewList.get(position + 1).setPadding(paddingNext,
                                paddingNext, paddingNext, paddingNext);
                        mViewList.get(position - 1).setPadding(paddingNext,
                                paddingNext, paddingNext, paddingNext);
                        mViewList.get(position).setPadding(paddingCurr,
                                paddingCurr, paddingCurr, paddingCurr);
                    } else {

                        mViewList.get(position - 1).setAlpha(
                                positionOffset);
                        mViewList.get(position + 1).setAlpha(
                                positionOffset);
                        mViewList.get(position).setAlpha(
                                1 - positionOffset);

                        mViewList.get(position + 1).setPadding(paddingNext,
                                paddingNext, paddingNext, paddingNext);
                        mViewList.get(position - 1).setPadding(paddingNext,
                                paddingNext, paddingNext, paddingNext);
                        mViewList.get(position).setPadding(paddingCurr,
                                paddingCurr, paddingCurr, paddingCurr);
                    }

                } else {
                    // A settled or program-driven scroll resets the three pages to full opacity
                    // and zero padding. The early return skips the auto-jump check below.
                    mViewList.get(position + 1).setPadding(0, 0, 0, 0);
                    mViewList.get(position - 1).setPadding(0, 0, 0, 0);
                    mViewList.get(position).setPadding(0, 0, 0, 0);
                    mViewList.get(position + 1).setAlpha(1);
                    mViewList.get(position - 1).setAlpha(1);
                    mViewList.get(position).setAlpha(1);
                    return;
                }
            }
        }
        // Position 2 is a middle page, so this check is reached only from the dragging branch.
        // Swiping onward from page 2 by finger is the only way to schedule the jump.
        if (position == 2 && autoJumpPending) {
            // The message is delivered after 2000 ms. Its what value of 1 is not read by the
            // handler.
            jumpToLastPageHandler.sendEmptyMessageDelayed(1, 2000);
            autoJumpPending = false;
        }

    }

    /**
     * The Handler is created while the activity is constructed, so it is bound to the looper of
     * the thread that creates the activity. It moves the pager to index 4, the fifth page, when
     * the message arrives.
     */
    private Handler jumpToLastPageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            guide_viewpager.setCurrentItem(4);

        };
    };

    @Override
    public void onPageScrollStateChanged(int state) {
        // Once a swipe settles, every page's alpha and padding are restored, so partial-drag
        // effects never persist on screen.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            for (int i = 0; i < mViewList.size(); i++) {
                mViewList.get(i).setAlpha(1);
                mViewList.get(i).setPadding(0, 0, 0, 0);
            }
        }
    }

    @Override
    public void onPageSelected(int position) {
    }
}
