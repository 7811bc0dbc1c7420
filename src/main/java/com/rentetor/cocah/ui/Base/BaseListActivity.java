/*
 * Pages server data into a ListView, with pull-to-refresh and a hidden progress footer shown while
 * a later page loads; the next page is requested when scrolling stops with the last row at the
 * bottom. onCreate sets up the frame and the list, then calls getDatas and initViews. request
 * belongs to the subclass and is sent through postList or getList, whose callbacks end loading in
 * close and then reach callSuccess or callFail. setData comes in two forms: one reads the status
 * from the JSON, the other takes it from the caller. pageIndex, totalNum and isRequestIng are
 * shared by all these paths, and the subclass must assign adapter.
 */
package com.rentetor.cocah.ui.Base;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.rentetor.cocah.R;
import com.rentetor.cocah.adapter.BaseListAdapter;
import com.rentetor.cocah.model.net.FinalHttpFactory;
import com.rentetor.cocah.model.net.NetUtil;
import com.rentetor.cocah.model.net.ProjectAjaxCallBack;
import com.rentetor.cocah.util.Json2ObjUtil;
import com.rentetor.cocah.util.LogUtil;
import com.rentetor.cocah.util.ToastUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * listview基类 有刷新和加载更多
 */

public abstract class BaseListActivity extends BaseActivity implements
		AbsListView.OnScrollListener, PtrHandler {

	/**
	 * 下拉刷新
	 */
	protected PtrClassicFrameLayout mFrameLayout;

	protected ListView lv;
	protected BaseListAdapter adapter;
	protected ProgressBar pb;
	/**
	 * 1-based page; raised before a load-more request and lowered on any failure, never below 1.
	 */
	protected int pageIndex = 1;
	/**
	 * Set from "total" on success; it stays -1 until then or when the key is missing, which makes
	 * every scroll to the bottom show the end toast.
	 */
	protected int totalNum = -1;
	/**
	 * True from sending until close runs; it blocks a second request and a pull to refresh.
	 */
	protected boolean isRequestIng = false;
	
	
	public BaseListActivity(int layoutResID, boolean hasTitle) {
		super(layoutResID, hasTitle);
	}
	public BaseListActivity(int layoutId) {
		super(layoutId);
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
		// Horizontal drags do not start a pull, so sideways gestures inside rows keep working.
		mFrameLayout.disableWhenHorizontalMove(true);
		mFrameLayout.setPtrHandler(this);
		// The header stays visible until refreshComplete is called in close.
		mFrameLayout.setKeepHeaderWhenRefresh(true);

		lv = (ListView) findViewById(R.id.lv_common);
		lv.setOnScrollListener(this);
		// No divider is drawn above the load-more footer, and the list shows no overscroll effect.
		lv.setFooterDividersEnabled(false);
		lv.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		View loadMoreView = LayoutInflater.from(this).inflate(
				R.layout.common_footer_load_more, null);
		pb = (ProgressBar) loadMoreView.findViewById(R.id.pb);
		lv.addFooterView(loadMoreView);
		pb.setVisibility(View.GONE);
		getDatas();
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		mFrameLayout.refreshComplete();
		super.onDestroy();
	}

	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// An empty list never loads more; adapter must be set before the first idle scroll.
			if (adapter.getData().isEmpty()) {
				return;
			}
			/**
			 * 当不滚动时
			 */
			// 判断是否滚动到底部
			int childCount = lv.getChildCount();
			int bottom = lv.getBottom();
			// Example: with totalNum 30, 20 rows shown and the last row at the bottom, pageIndex
			// goes from 2 to 3 and request runs; with 30 rows shown, the end toast appears
			// instead.
			if (bottom >= lv.getChildAt(childCount - 1).getBottom()) {
				if (isRequestIng) {
					return;
				}
				if (adapter.getCount() >= totalNum) {
					ToastUtil.showToast("已经到底了");
					return;
				}
				pageIndex++;
				request(false);
			}
			break;
		}
	}

	protected abstract void request(boolean isShow);

	/**
	 * 用post方法获取list
	 * 
	 * @param params
	 * @param url
	 * @param isShow
	 */
	public void postList(AjaxParams params, String url, boolean isShow) {
		if (isRequestIng) {
			return;
		}
		// Dropped while another request runs; isFirstPage is captured now so close hides the
		// footer only when this call showed it.
		isRequestIng = true;
		final boolean isFirstPage = pageIndex == 1;
		if (!isFirstPage) {
			pb.setVisibility(View.VISIBLE);
		}
		FinalHttpFactory.getFinalHttp().post(url, params,
				new ProjectAjaxCallBack("", this, isShow) {
					@Override
					public void onSuccess(Object responseInfo) {
						LogUtil.d(">>>>" + responseInfo.toString());
						super.onSuccess(responseInfo);
						close(isFirstPage);
						callSuccess(NetUtil.getJsonObject(responseInfo
								.toString()));
					};

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						super.onFailure(t, errorNo, strMsg);
						close(isFirstPage);
						callFail(t, errorNo, strMsg);
						if (pageIndex > 1) {
							pageIndex--;
						}
						LogUtil.d("onFailure");
					}

					// A cancelled request also runs close and gives the page back; otherwise
					// isRequestIng would stay true and block every later load and refresh.
					@Override
					public void onCancel() {
						close(isFirstPage);
						if (pageIndex > 1) {
							pageIndex--;
						}
						super.onCancel();
						LogUtil.d("onCancel");
					}
				});
	}

	/**
	 * 用get方法获取list
	 * 
	 * @param params
	 * @param url
	 * @param isShow
	 */
	public void getList(AjaxParams params, String url, boolean isShow) {
		// Same as postList but sends GET; it overrides only success and failure.
		if (isRequestIng) {
			return;
		}
		isRequestIng = true;
		final boolean isFirstPage = pageIndex == 1;
		if (!isFirstPage) {
			pb.setVisibility(View.VISIBLE);
		}
		FinalHttpFactory.getFinalHttp().get(url, params,
				new ProjectAjaxCallBack("", this, isShow) {
					@Override
					public void onSuccess(Object responseInfo) {
						super.onSuccess(responseInfo);
						close(isFirstPage);
						callSuccess(NetUtil.getJsonObject(responseInfo
								.toString()));
						LogUtil.d("onSuccess");
					};

					@Override
					public void onFailure(Throwable t, int errorNo,
							String strMsg) {
						close(isFirstPage);
						callFail(t, errorNo, strMsg);
						if (pageIndex > 1) {
							pageIndex--;
						}
						super.onFailure(t, errorNo, strMsg);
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
		// Cleared first so callSuccess or callFail may start the next request.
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
		boolean status = NetUtil.getStatus(config);
		if (status) {
			try {
				// optString gives an empty string for a missing or empty "data", which becomes an
				// empty list without parsing, so page 1 then shows the no-content toast.
				String str = config.optString("data");
				totalNum = config.optInt("total", -1);
				ArrayList<Object> list = null;
				if (TextUtils.isEmpty(str)) {
					list = new ArrayList<Object>();
				} else {
					list = (ArrayList<Object>) Json2ObjUtil.json2Obj(
							config.optString("data"), type);
				}
				LogUtil.d(" adapter.getData()" + adapter.getData().toString());
				LogUtil.d(" adapter>" + adapter.toString());
				// Page 1 replaces the rows; later pages append.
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
				// A parse or adapter failure keeps the rows and gives the page back.
				t.printStackTrace();
				if (pageIndex > 1) {
					pageIndex--;
				}
			}
		} else {
			ToastUtil.showToast(NetUtil.getErrorMsg(config));
			if (pageIndex > 1) {
				pageIndex--;
			}
		}
	}

	/**
	 * Same as the other setData, except that the caller decides success; on failure, config still
	 * supplies the message through NetUtil.
	 */
	@SuppressWarnings("unchecked")
	protected void setData(boolean status, JSONObject config, Type type) {
		if (status) {
			try {
				String str = config.optString("data");
				totalNum = config.optInt("total", -1);
				ArrayList<Object> list = null;
				if (TextUtils.isEmpty(str)) {
					list = new ArrayList<Object>();
				} else {
					list = (ArrayList<Object>) Json2ObjUtil.json2Obj(
							config.optString("data"), type);
				}
				LogUtil.d(" adapter.getData()" + adapter.getData().toString());
				LogUtil.d(" adapter>" + adapter.toString());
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
				t.printStackTrace();
				if (pageIndex > 1) {
					pageIndex--;
				}
			}
		} else {
			ToastUtil.showToast(NetUtil.getErrorMsg(config));
			if (pageIndex > 1) {
				pageIndex--;
			}
		}
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
			View header) {
		// Refresh is refused during a request, since onRefreshBegin clears the rows and its
		// request would be dropped by the guard in postList or getList.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content,
				header) && !isRequestIng;
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// Reset, and drop the pages shown, so a failed refresh leaves no old pages for the next
		// scroll to append page 2 to.
		pageIndex = 1;
		adapter.getData().clear();
		adapter.notifyDataSetChanged();
		request(false);
	}
	
}
