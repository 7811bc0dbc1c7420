/*
 * Provides a base for paged list screens. onActivityCreated wires a pull-to-refresh frame, a
 * ListView with a load-more footer spinner, and this class as both scroll listener and refresh
 * handler. Subclasses build their request in requestList from pageIndex and send it through
 * postList or getList, which let only one request run at a time via isRequestIng. On reply,
 * close() clears that flag and the spinners before callSuccess or callFail runs, and setData
 * merges the "data" array into the adapter and records "total". The idle-scroll check compares
 * that total with the adapter count to decide whether to load the next page.
 */
package com.rentetor.cocah.ui.Base;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ListView;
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

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;

import net.tsz.afinal.http.AjaxParams;

import org.json.JSONObject;

/**
 * Fragment的基类;包含列表
 * 
 */
public abstract class BaseListFragment extends BaseFragment implements OnScrollListener,PtrHandler {

	protected ListView lv;
	protected ProgressBar pb;
	/**
	 * Used without a null check in onScrollStateChanged and onRefreshBegin, so a subclass has to
	 * assign it before the list can be scrolled or pulled.
	 */
	protected BaseListAdapter adapter;
	protected boolean isRequestIng = false;// 判断加载更多时是否正在加载；如果第一页正在加载，而且有新的请求进来，直接屏蔽
	/**
	 * One-based page of the current or latest request; 1 means the reply replaces the adapter data
	 * instead of appending to it.
	 */
	protected int pageIndex = 1;
	/**
	 * Stays -1 until a reply with "total" is parsed; with -1, adapter.getCount() >= -1 always
	 * holds, so reaching the bottom only shows the end toast and never requests another page.
	 */
	protected int totalNum = -1;
	/**
	 * Mirrors onHiddenChanged; onLowMemory drops data only while this is true.
	 */
	protected boolean isHidden = false;
	protected boolean isClearData = false;// 内存不足是，清楚数据源；
	protected PtrClassicFrameLayout mFrameLayout;

	public BaseListFragment(int layout) {
		super(layout);
	}

	public BaseListFragment(int layout, boolean hasTitle) {
		super(layout, hasTitle);
	}

	@Override
	protected void initView(Bundle instance) {
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The layout given to the constructor must contain ptr_frame and lv_common; the header
		// stays visible during a refresh, and horizontal drags do not start a pull.
		mFrameLayout= (PtrClassicFrameLayout) rootView.findViewById(R.id.ptr_frame);
		mFrameLayout.setPtrHandler(this);
		mFrameLayout.setKeepHeaderWhenRefresh(true);
		mFrameLayout.disableWhenHorizontalMove(true);
		lv = (ListView) rootView.findViewById(R.id.lv_common);
		lv.setOnScrollListener(this);
		lv.setOverScrollMode(ListView.OVER_SCROLL_NEVER);
		View view = LayoutInflater.from(getActivity()).inflate(
				R.layout.common_footer_load_more, null);
		pb = (ProgressBar) view.findViewById(R.id.pb);
		lv.addFooterView(view);
		pb.setVisibility(View.GONE);
		// Runs after addFooterView, so a subclass that sets the adapter here does so with the
		// footer already attached.
		initUploadView();
	}

	/**
	 * 当前fragment是否可见，也就是是否在当前栈中
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		isHidden = hidden;
		if (isClearData && !isHidden) {
			isClearData = false;
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
		// 目前处理在内存不足时，清楚掉缓存的数据。
		if (adapter != null && isHidden) {
			pageIndex = 1;
			adapter.getData().clear();
			adapter.notifyDataSetChanged();
			isClearData = true;
		}
	}

	/**
	 * 获取网络数据源
	 * 
	 * @param params
	 *            分页和参数
	 * @param url
	 *            地址URL
	 * @param show
	 *            是否显示正在加载的Dialog
	 */
	public void postList(AjaxParams params, String url, boolean show) {

		if (!isRequestIng) {
			isRequestIng = true;
			// Captured now so the callback hides the right spinner even if pageIndex changes while
			// the request is in flight.
			final boolean isFirstPage = (pageIndex == 1);
			if (!isFirstPage) {
				pb.setVisibility(View.VISIBLE);
			}
			LogUtil.d("params", params.toString());

			FinalHttpFactory.getFinalHttp().post(url, params,
					new ProjectAjaxCallBack("", getActivity(), show) {
						@Override
						public void onSuccess(Object t) {
							if (BaseListFragment.this != null) {
								super.onSuccess(t);
								close(isFirstPage);
								callSuccess(NetUtil.getJsonObject(t.toString()));
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							if (BaseListFragment.this != null) {
								close(isFirstPage);
								// Steps back so a retry asks for the same page, e.g. page 3 fails,
								// pageIndex becomes 2, and the next scroll to the end raises it to
								// 3 again.
								if (pageIndex > 1) {
									pageIndex--;
								}
								callFail(t, errorNo, strMsg);
								LogUtil.d("onFailure");
							}
						}
					});
		}
	}

	/**
	 * Same flow as postList but as a GET; here super.onFailure runs after close and the page
	 * rollback.
	 */
	public void getList(AjaxParams params, String url, boolean show) {

		if (!isRequestIng) {
			isRequestIng = true;
			final boolean isFirstPage = (pageIndex == 1);
			if (!isFirstPage) {
				pb.setVisibility(View.VISIBLE);
			}
			LogUtil.d("params", params.toString());

			FinalHttpFactory.getFinalHttp().get(url, params,
					new ProjectAjaxCallBack("", getActivity(), show) {
						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							if (BaseListFragment.this != null) {
								close(isFirstPage);
								callSuccess(NetUtil.getJsonObject(t.toString()));
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
											  String strMsg) {
							if (BaseListFragment.this != null) {
								close(isFirstPage);
								if (pageIndex > 1) {
									pageIndex--;
								}
								super.onFailure(t, errorNo, strMsg);
								callFail(t, errorNo, strMsg);
							}
						}
					});
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case OnScrollListener.SCROLL_STATE_IDLE:
			ImageLoaderFactory.getImageLoader().resume();

			// 判断是否到底部
			if (!adapter.getData().isEmpty()) {
				int count = lv.getChildCount();
				if (lv.getBottom() >= lv.getChildAt(count - 1).getBottom()) {
					if (!isRequestIng) {// 判断是否正在执行加载方法
						if (adapter.getCount() >= totalNum) {
							ToastUtil.showToast("已经到底了");
							return;
						}
						pageIndex++;
						requestList(false);
					}
				}
			}
			break;
		case OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			ImageLoaderFactory.getImageLoader().resume();
			break;
		case OnScrollListener.SCROLL_STATE_FLING:
			// Image loading is paused during a fling and resumed once touch scrolling or idle
			// begins.
			ImageLoaderFactory.getImageLoader().pause();
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

	}

	/**
	 * Receives the reply after close() has cleared the in-flight flag, so it may start another
	 * request.
	 */
	protected abstract void callSuccess(JSONObject jObject);

	protected abstract void callFail(Throwable t, int errorNo, String strMsg);

	/**
	 * 初始化上下拉刷新控件;
	 */
	public abstract void initUploadView();

	/**
	 * Called with false both after the scroll-end increment and after the refresh reset to page 1.
	 */
	protected abstract void requestList(boolean show);

	protected void setData(JSONObject jObject, Type type) {
		// Proceeds only when NetUtil.getStatus accepts the reply; otherwise the server message is
		// toasted and the page is rolled back.
		if (NetUtil.getStatus(jObject)) {
			ImageLoaderFactory.getImageLoader().resume();
			try {
				String dataStr = jObject.optString("data");
				totalNum = jObject.optInt("total", -1);
				ArrayList tempDatas;
				if (TextUtils.isEmpty(dataStr)) {
					tempDatas = new ArrayList();
				} else {
					// The type must describe an ArrayList, because the result is cast to one; an
					// empty "data" string yields an empty list instead.
					tempDatas = (ArrayList) Json2ObjUtil.json2Obj(dataStr,
							type);
				}

				if (pageIndex == 1) {
					adapter.getData().clear();
				}
				if (tempDatas != null) {
					adapter.getData().addAll(tempDatas);
				}
				adapter.notifyDataSetChanged();

				// An empty later page means the end was reached; page 1 may legitimately be empty
				// without a toast.
				if ((tempDatas == null || tempDatas.isEmpty()) && pageIndex != 1) {
					ToastUtil.showToast("已经到底了");
				}
			} catch (Throwable e) {
				e.printStackTrace();
				if (pageIndex > 1) {
					pageIndex--;
				}
			}
		} else {
			ToastUtil.showToast(NetUtil.getErrorMsg(jObject));
			if (pageIndex > 1) {
				pageIndex--;
			}
		}
	}

	/**
	 * Ends the refresh animation whether or not a pull started this request.
	 */
	private void close(boolean isFirstPage) {
		isRequestIng = false;
		if (!isFirstPage) {
			pb.setVisibility(View.GONE);
		}
		mFrameLayout.refreshComplete();
	}
	@Override
	public void onDestroy() {
		mFrameLayout.refreshComplete();
		super.onDestroy();
	}

	@Override
	public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,View header) {
		// Refuses a pull while a request runs, since postList and getList would silently drop the
		// refresh request.
		return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header)&&!isRequestIng;
	}

	@Override
	public void onRefreshBegin(PtrFrameLayout frame) {
		// A refresh always restarts from the first page, so the pages shown go with it: were the
		// refresh to fail, the next scroll would otherwise append page 2 to them again.
		pageIndex=1;
		adapter.getData().clear();
		adapter.notifyDataSetChanged();
		requestList(false);
	}
}
