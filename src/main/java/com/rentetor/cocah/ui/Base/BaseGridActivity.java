/*
 * Shows server data page by page in a grid, with pull-to-refresh and loading of the next page when
 * scrolling stops at the bottom. onCreate wires up the refresh frame and the grid, adds a hidden
 * progress footer, then runs the subclass hooks getDatas and initViews. A bottom scroll or a
 * refresh sets pageIndex and calls the subclass's request, which can send the call through
 * postList or getList. Their callbacks end the loading state in close and pass the JSON to
 * callSuccess or callFail, and setData merges its "data" list into adapter. The subclass must
 * assign adapter before the first scroll or refresh, and isRequestIng lets only one request run at
 * a time.
 */
package com.rentetor.cocah.ui.Base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ProgressBar;

import com.rentetor.cocah.R;
import com.rentetor.cocah.adapter.BaseListAdapter;
import com.rentetor.cocah.model.net.FinalHttpFactory;
import com.rentetor.cocah.model.net.ImageLoaderFactory;
import com.rentetor.cocah.model.net.NetUtil;
import com.rentetor.cocah.model.net.ProjectAjaxCallBack;
import com.rentetor.cocah.util.Json2ObjUtil;
import com.rentetor.cocah.util.LogUtil;
import com.rentetor.cocah.util.ToastUtil;
import com.rentetor.cocah.widget.GridViewWithHeaderAndFooter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * 带刷新和加载更多的基类 适用Gridview
 */

public abstract class BaseGridActivity extends BaseActivity implements
		AbsListView.OnScrollListener, PtrHandler {

	/*
	 * adapter
	 */
	protected BaseListAdapter adapter;
	/**
	 * 正在请求
	 */
	protected boolean isRequestIng = false;

	/*
	 * 下拉刷新
	 */
	protected PtrClassicFrameLayout mFrameLayout;
	/*
	 * gridview
	 */
	protected GridViewWithHeaderAndFooter gv;

	/**
	 * Total item count from the last good response's "total", or -1 when none has arrived or the
	 * key is missing; while it is -1 any adapter count reaches it, so scrolling to the bottom only
	 * shows the end toast.
	 */
	protected int totalNum = -1;

	/**
	 * 加载更多
	 */
	protected ProgressBar pb;

	/**
	 * 1-based page of the current or next request; page 1 replaces the adapter's data and shows no
	 * footer spinner. It goes up before a load-more request and back down on failure, never below
	 * 1.
	 */
	protected int pageIndex = 1;
	
	protected String  commonTypeId;

	public BaseGridActivity(int layout) {
		super(layout);
	}

	public BaseGridActivity(int layoutResID, boolean hasTitle) {
		super(layoutResID, hasTitle);
	}

	@Override
	protected void getData() {
	}

	@Override
	protected void initView(Bundle savedInstanceState) {
	}

	public abstract void getDatas();

	public abstract void initViews();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mFrameLayout = (PtrClassicFrameLayout) findViewById(R.id.ptr_frame);
		mFrameLayout.setPtrHandler(this);

		gv = (GridViewWithHeaderAndFooter) findViewById(R.id.gv_common);
		gv.setOnScrollListener(this);
		View loadMoreView = LayoutInflater.from(this).inflate(
				R.layout.common_footer_load_more, null);
		pb = (ProgressBar) loadMoreView.findViewById(R.id.pb);
		gv.addFooterView(loadMoreView);
		pb.setVisibility(View.GONE);

		// Subclass data setup runs before its view setup, and both run after the footer is in
		// place.
		getDatas();
		initViews();
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			// 快速滑动时暂停加载图片，停止滑动时恢复
			ImageLoaderFactory.getImageLoader().pause();
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			ImageLoaderFactory.getImageLoader().resume();
			// An empty list never loads more, so the first page comes only from the subclass or a
			// refresh; adapter must be set by the time scrolling stops.
			if (adapter.getData().isEmpty()) {
				return;
			}
			/**
			 * 最后一条划到gridview底部的时候
			 */
			int childCount = gv.getChildCount();
			int bottom = gv.getBottom();
			// The last visible child reaching the grid's bottom counts as the end. Example: with
			// total 45 and 40 items shown, pageIndex moves from 2 to 3 and a request is sent; with
			// 45 shown, the end toast appears instead.
			if (bottom >= gv.getChildAt(childCount - 1).getBottom()) {
				if (isRequestIng) {
					return;
				}
				if (adapter.getCount() >= totalNum) {
					ToastUtil.showToast("已经到底了");
					return;
				}
				// The page is raised before request so the subclass can read it; failures in the
				// callbacks or in setData give it back.
				pageIndex++;
				request(false);
			}
			break;

		}
	}

	protected abstract void request(boolean isShow);

	/**
	 * A call made while another request runs is dropped. isFirstPage is fixed at send time, so
	 * close hides the footer only if this call showed it. getList does the same with GET.
	 */
	public void postList(AjaxParams params, String url, boolean isShow) {
		if (isRequestIng) {
			return;
		}
		isRequestIng = true;
		final boolean isFirstPage = pageIndex == 1;
		if (!isFirstPage) {
			pb.setVisibility(View.VISIBLE);
		}
		LogUtil.d(params.toString());
		FinalHttpFactory.getFinalHttp().post(url, params,
				new ProjectAjaxCallBack("", this, isShow) {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						close(isFirstPage);
						callSuccess(NetUtil.getJsonObject(t.toString()));
						LogUtil.d("onSuccess");
					}

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						close(isFirstPage);
						if (pageIndex > 1) {
							pageIndex--;
						}
						super.onFailure(t, errorNo, strMsg);
						callFail(t, errorNo, strMsg);
						LogUtil.d("onFailure");
					}
				});
	}

	public void getList(AjaxParams params, String url, boolean isShow) {
		if (isRequestIng) {
			return;
		}
		isRequestIng = true;
		final boolean isFirstPage = pageIndex == 1;
		if (!isFirstPage) {
			pb.setVisibility(View.VISIBLE);
		}
		LogUtil.d(params.toString());
		FinalHttpFactory.getFinalHttp().get(url, params,
				new ProjectAjaxCallBack("", this, isShow) {
					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						close(isFirstPage);
						callSuccess(NetUtil.getJsonObject(t.toString()));
						LogUtil.d("onSuccess");
					}

					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						close(isFirstPage);
						if (pageIndex > 1) {
							pageIndex--;
						}
						super.onFailure(t, errorNo, strMsg);
						callFail(t, errorNo, strMsg);
						LogUtil.d("onFailure");
					}
				});
	}

	protected abstract void callFail(Throwable t, int errorNo, String strMsg);

	/**
	 * 请求完成
	 * 
	 * @param isFirstPage
	 */
	private void close(boolean isFirstPage) {
		// The flag is cleared before callSuccess or callFail runs, so those hooks may start
		// another request; refreshComplete is called after every request, not only after
		// refreshes.
		isRequestIng = false;
		if (!isFirstPage)
			pb.setVisibility(View.GONE);
		mFrameLayout.refreshComplete();
	}

	protected abstract void callSuccess(JSONObject responseInfo);

	/**
	 * 获取和刷新datas
	 * 
	 * @param config
	 * @param type
	 */
	@SuppressWarnings("unchecked")
	protected void setData(JSONObject config, Type type) {
		// config must hold a status NetUtil can read, plus "total" and a "data" string that
		// Json2ObjUtil turns into a list of type. An error status shows its message and gives the
		// page back.
		boolean status = NetUtil.getStatus(config);
		if (!status) {
			ToastUtil.showToast(NetUtil.getErrorMsg(config));
			if (pageIndex > 1) {
				pageIndex--;
			}
		} else {
			try {
				totalNum = config.optInt("total", -1);
				ArrayList<Object> list = (ArrayList<Object>) Json2ObjUtil
						.json2Obj(config.optString("data"), type);
				// Page 1 replaces what is shown and later pages append; an empty later page is
				// only reported, and pageIndex stays raised.
				if (pageIndex == 1) {
					adapter.getData().clear();
				}
				if (list != null) {
					adapter.getData().addAll(list);
				}
				adapter.notifyDataSetChanged();
				if (list == null || list.isEmpty()) {
					if (pageIndex != 1) {
						ToastUtil.showToast("已经到底了");
					} else {
						ToastUtil.showToast("当前无内容");
					}
				}
			} catch (Throwable t) {
				// Any parse or adapter error is printed; the adapter keeps what it had and the page
				// is given back, as on an error status.
				t.printStackTrace();
				if (pageIndex > 1) {
					pageIndex--;
				}
			}
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onDestroy() {
		mFrameLayout.refreshComplete();
		super.onDestroy();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, final View content,
			View header) {
		// A pull is refused while a request runs, because onRefreshBegin clears the list and its
		// request would be dropped by the isRequestIng guard, leaving the list empty.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
				header) && !isRequestIng;
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// Refresh always restarts from page 1 and clears the pages shown, so a failed refresh
		// leaves no old pages for the next scroll to append page 2 to.
		pageIndex = 1;
		adapter.getData().clear();
		adapter.notifyDataSetChanged();
		request(false);
	}
}
