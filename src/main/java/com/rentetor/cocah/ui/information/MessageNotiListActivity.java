/*
 * Shows two message lists in a ViewPager, with student messages on page 0 and system messages on
 * page 1, and keeps two tab labels and their underline views in step with the pager.
 * setViewSelector takes a tab code that is the reverse of the page index: 1 selects the student
 * tab and page 0, and 0 selects the system tab and page 1. Swipes call it only to restyle the
 * tabs, and tab clicks also move the pager.
 */
package com.rentetor.cocah.ui.information;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.rentetor.cocah.R;
import com.rentetor.cocah.ui.Base.BaseActivity;
import com.rentetor.cocah.ui.main.adapter.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

/**
 * Title: 消息通知
 * 
 */
public class MessageNotiListActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	@ViewInject(id=R.id.pager_msg_list)private ViewPager pager_msg_list;
	@ViewInject(id=R.id.tv_msg_stu)private TextView tv_msg_stu;
	@ViewInject(id=R.id.tv_msg_sys)private TextView tv_msg_sys;
	@ViewInject(id=R.id.v_msg_stu)private View v_msg_stu;
	/**
	 * Underline under the system tab, shown only while that tab is selected.
	 */
	@ViewInject(id=R.id.v_sg_sys)private View v_sg_sys;
	private StuMsgListFragment stuMsgListFragment;
	private SysMegListFragment sysMegListFragment;
	/**
	 * The order in which items are added here fixes the page indices that onPageSelected and
	 * setViewSelector rely on.
	 */
	private List<Fragment> mView_list = new ArrayList<Fragment>();
	public MessageNotiListActivity() {
		super(R.layout.act_msg_list, true);
	}

	@Override
	protected void getData() {

	}

	@Override
	protected void initView(Bundle instance) {
		rl_title.setBackgroundColor(getResources().getColor(R.color.tda4654));
		leftIv.setVisibility(View.VISIBLE);
		titleTv.setText("\u6d88\u606f\u901a\u77e5");
		titleTv.setVisibility(View.VISIBLE);
		stuMsgListFragment = new StuMsgListFragment();
		sysMegListFragment = new SysMegListFragment();
		mView_list.add(stuMsgListFragment);
		mView_list.add(sysMegListFragment);
		pager_msg_list.setAdapter(new PagerAdapter(getSupportFragmentManager(), mView_list));
		pager_msg_list.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					setViewSelector(1,false);
					break;
				case 1:
					setViewSelector(0,false);
					break;
				default:
					break;
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

		});
		// Starts with the student tab highlighted and the pager on page 0.
		setViewSelector(1, true);
		initClick();
	}
	private void initClick() {
		tv_msg_sys.setOnClickListener(this);
		tv_msg_stu.setOnClickListener(this);
		
	}
	/**
	 * Example: setViewSelector(0, true) colours the system label with the highlight colour and the
	 * student label grey, shows v_sg_sys, hides v_msg_stu and moves the pager to page 1. Any code
	 * other than 0 or 1 changes nothing.
	 */
	private void setViewSelector(int position, boolean setViewPager) {
		switch (position) {
		case 0:
			tv_msg_sys.setTextColor(Color.parseColor("#EE745F"));
			tv_msg_stu.setTextColor(Color.parseColor("#3a3a3c"));
			v_sg_sys.setVisibility(View.VISIBLE);
			v_msg_stu.setVisibility(View.GONE);
			if (setViewPager) {
				pager_msg_list.setCurrentItem(1);
			}
			break;
		case 1:
			tv_msg_sys.setTextColor(Color.parseColor("#3a3a3c"));
			tv_msg_stu.setTextColor(Color.parseColor("#EE745F"));
			v_msg_stu.setVisibility(View.VISIBLE);
			v_sg_sys.setVisibility(View.GONE);
			if (setViewPager) {
				pager_msg_list.setCurrentItem(0);
			}
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	@Override
	public void onClick(View v) {
		// Clicks pass true so the pager follows the tapped tab, and the pager's own page listener
		// then restyles the tabs once more.
		switch (v.getId()) {
		case R.id.tv_msg_stu:
			setViewSelector(1,true);
			break;
		case R.id.tv_msg_sys:
			setViewSelector(0,true);
			break;
		default:
			break;
		}
		
	}
}
