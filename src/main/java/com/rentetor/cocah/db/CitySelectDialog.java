/*
 * Shows a dialog at the bottom of the screen with three linked wheels for province, city and
 * district, fills them from CityDao, and reports the pick as names and ids. Each wheel has a
 * placeholder at index 0 followed by one label per bean, so wheel index i maps to bean i - 1.
 * Scrolling the province wheel reloads the city wheel, and any rebuild of the city wheel resets
 * the district wheel. Scrolling the city wheel reloads the district wheel. The confirm button
 * reads all three wheels into the selected fields, joins the non-empty names with sign, and passes
 * the text to the optional TextView, to backWithString and to the CallBack.
 */
package com.rentetor.cocah.db;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.ArrayWheelAdapter;

import com.rentetor.cocah.R;
import com.rentetor.cocah.fragments.ProjectApplication;
import com.rentetor.cocah.util.StrParseUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;

public class CitySelectDialog extends Dialog {

	/** 从数据库读取到的省级数据集合 */
	private ArrayList<AreaBean> provinceBeans = new ArrayList<>();
	/** 根据获得到的省级信息id，筛选出对应的市级信息集合 */
	private ArrayList<AreaBean> cityBeans = new ArrayList<>();
	/** 根据获得到的市级信息id，筛选出对应的区域信息集合 */
	private ArrayList<AreaBean> areaBeans = new ArrayList<>();

	/** 当前选择的省信息名称 */
	private String selectProvinceName;
	/** 当前选择的市信息名称 */
	private String selectedCityName;
	/** 当前选择的区域信息名称 */
	private String selectedAreaName;

	/**
	 * Labels behind the three wheel adapters; each has one more entry than its bean list because
	 * of the leading placeholder.
	 */
	private String[] provinceArrs;
	private String[] cityArrs;
	private String[] areaArrs;

	private Context context;
	/**
	 * For wv1 and wv2 a null value marks their first setup, which is the only time a scroll
	 * listener is attached; wv3 never gets one.
	 */
	private WheelVerticalView wv1, wv2, wv3;
	private CityDao cityDao;
	/**
	 * Optional target that receives the joined address text on confirm; null skips it.
	 */
	private TextView editText;
	/** 默认选中的省份 */
	private Long defaultSelectedProvinceId;
	/** 默认选中的市 */
	private Long defaultSelectedCityId;
	/** 默认选中的县/区 */
	private Long defaultSelectedAreaId;
	/** 选择的省份id */
	private Long selectProvinceId;
	/** 选择的市id */
	private Long selectedCityId;
	/** 选择的县/区id */
	private Long selectedAreaId;
	/** 设置中间的文字连接符,默认为空格 */
	public static String sign = "   ";

	/**
	 * Invoked after the dialog is dismissed and the address text is set; when null, no callback
	 * runs.
	 */
	private CallBack callBack;

	public interface CallBack {
		void onConfim();
	}

	/**
	 * Without defaults all ids stay null, so onCreate gives the city wheel only its placeholder
	 * and the district wheel a single empty entry.
	 */
	public CitySelectDialog(Context context) {
		super(context, R.style.ActionSheetDialogStyle);
		this.context = context;
	}

	/** 加载的时候默认选中的省，市，区 */
	public CitySelectDialog(Context context, String defaultSelectedProvinceId,
			String defaultSelectedCityId, String defaultSelectedAreaId) {
		super(context, R.style.ActionSheetDialogStyle);
		this.context = context;
		this.defaultSelectedProvinceId = StrParseUtil.parseLong(defaultSelectedProvinceId);
		this.defaultSelectedCityId = StrParseUtil.parseLong(defaultSelectedCityId);
		this.defaultSelectedAreaId = StrParseUtil.parseLong(defaultSelectedAreaId);
		
		// The selected ids start from the defaults, so the getters return them even if confirm is
		// never pressed.
		this.selectProvinceId = this.defaultSelectedProvinceId;
		this.selectedCityId = this.defaultSelectedCityId;
		this.selectedAreaId = this.defaultSelectedAreaId;
	}
	
	/** 加载的时候默认选中的省，市，区 */
	public CitySelectDialog(Context context, Long defaultSelectedProvinceId,
			Long defaultSelectedCityId, Long defaultSelectedAreaId) {
		super(context, R.style.ActionSheetDialogStyle);
		this.context = context;
		this.defaultSelectedProvinceId = defaultSelectedProvinceId;
		this.defaultSelectedCityId = defaultSelectedCityId;
		this.defaultSelectedAreaId = defaultSelectedAreaId;
		
		this.selectProvinceId = this.defaultSelectedProvinceId;
		this.selectedCityId = this.defaultSelectedCityId;
		this.selectedAreaId = this.defaultSelectedAreaId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.city_dialog);
		Window dialogWindow = this.getWindow();
		dialogWindow.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		dialogWindow.setWindowAnimations(R.style.ActionSheetDialogAnimation); // 添加动画
		// 动态设置布局高度
		LinearLayout layout = (LinearLayout) findViewById(R.id.ll_root);
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) layout
				.getLayoutParams();
		// The root layout height is 1.6/5 of ProjectApplication.DISPLAY_HEIGHT. For example, 1920
		// gives (int) 614.4 = 614.
		layoutParams.height = (int) (ProjectApplication.DISPLAY_HEIGHT * 1.6 / 5.0); // 布局高度
		layout.setLayoutParams(layoutParams);
		dialogWindow.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT);
		this.setCanceledOnTouchOutside(true);
		this.setCancelable(true);
		// dialogStay runs during creation; it clears mShowing by reflection and calls dismiss, and
		// any reflection failure is only printed.
		dialogStay(this);

		// Provinces are loaded here; initView1 fetches them again only when the list is null or
		// empty.
		cityDao = new CityDao(getContext());
		provinceBeans = cityDao.getAllProvince();
		initView1(defaultSelectedProvinceId); // 初始化 第一个轮盘

		// initView2 must follow initView1. A null city default becomes 0, which matches no bean
		// unless a city has id 0, so the wheel stays at index 0.
		initView2(defaultSelectedProvinceId,
				defaultSelectedCityId == null ? 0 : defaultSelectedCityId);

		// The district wheel is filled from the default city id directly, not from the city wheel;
		// a null city id gives one empty entry.
		initView3(defaultSelectedCityId,
				defaultSelectedAreaId != null ? defaultSelectedAreaId : 0);

		findViewById(R.id.confirm).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// Wheel index minus one gives the bean. The placeholder at index 0
							// calls get(-1), which throws, so the catch clears name and id; a null
							// list lands there too. For example, index 3 reads
							// provinceBeans.get(2).
							CitySelectDialog.this.selectProvinceName = (CitySelectDialog.this.provinceBeans
									.get(CitySelectDialog.this.wv1
											.getCurrentItem() - 1)).subtitle;
							CitySelectDialog.this.selectProvinceId = (CitySelectDialog.this.provinceBeans
									.get(CitySelectDialog.this.wv1
											.getCurrentItem() - 1)).id;
						} catch (Exception e) {
							e.printStackTrace();
							CitySelectDialog.this.selectProvinceName = null;
							CitySelectDialog.this.selectProvinceId = null;
						}

						try {
							CitySelectDialog.this.selectedCityName = (CitySelectDialog.this.cityBeans
									.get(CitySelectDialog.this.wv2
											.getCurrentItem() - 1)).subtitle;

							CitySelectDialog.this.selectedCityId = (CitySelectDialog.this.cityBeans
									.get(CitySelectDialog.this.wv2
											.getCurrentItem() - 1)).id;
						} catch (Exception e) {
							e.printStackTrace();
							CitySelectDialog.this.selectedCityName = null;
							CitySelectDialog.this.selectedCityId = null;
						}

						try {

							CitySelectDialog.this.selectedAreaName = (CitySelectDialog.this.areaBeans
									.get(CitySelectDialog.this.wv3
											.getCurrentItem() - 1)).subtitle;
							CitySelectDialog.this.selectedAreaId = (CitySelectDialog.this.areaBeans
									.get(CitySelectDialog.this.wv3
											.getCurrentItem() - 1)).id;
						} catch (Exception e) {
							e.printStackTrace();
							CitySelectDialog.this.selectedAreaName = null;
							CitySelectDialog.this.selectedAreaId = null;
						}
						
						CitySelectDialog.this.dismiss();
						// Names are joined with the static sign, and empty levels are skipped.
						// With sign "   " and names A, B, C the text is "A   B   C"; a city
						// without a province begins with sign.
						String address = "";
						if(!TextUtils.isEmpty(CitySelectDialog.this.selectProvinceName)) {
							address = CitySelectDialog.this.selectProvinceName;
						}
						if(!TextUtils.isEmpty(CitySelectDialog.this.selectedCityName)) {
							address += sign + CitySelectDialog.this.selectedCityName;
						}
						if(!TextUtils.isEmpty(CitySelectDialog.this.selectedAreaName)) {
							address += sign + CitySelectDialog.this.selectedAreaName;
						}
						
						if (CitySelectDialog.this.editText != null) {
							CitySelectDialog.this.editText.setText(address);
						}
						// backWithString does nothing in this class; a subclass can override it to
						// receive the same text.
						backWithString(address);
						if (callBack != null) {
							callBack.onConfim();
						}
					}
				});
	}

	/** 根据设置的省市区默认值，设置对应的城市信息 */
	public void setWheelDefault() {

		int cur = 0;
		// A null id counts as not set. This needs onCreate to have run so that the wheels and
		// cityDao exist.
		if (this.selectProvinceId != null && this.selectProvinceId > 0) {
			// Rebuilds the province wheel on the stored id, then reloads cities for the province
			// now on the wheel. If the stored id matches no bean, the wheel sits at index 0 (cur
			// is -1) and the city wheel keeps its contents.
			initView1(this.selectProvinceId);

			cur = this.wv1.getCurrentItem() - 1;
			if (cur >= 0) {
				// initView2 refills cityBeans. areaBeans stays null because the district reset
				// inside initView2 passes a null id.
				this.cityBeans = null;
				this.areaBeans = null;
				long pid = this.provinceBeans.get(cur).id;
				initView2(pid, 0L);
			}
			// The city wheel is rebuilt with the stored city selected. That rebuild also resets
			// the district wheel, so initView3 has to come after it.
			if (this.selectedCityId != null && this.selectedCityId > 0) {
				initView2(selectProvinceId, selectedCityId);
				if (this.selectedAreaId != null && this.selectedAreaId > 0) {
					initView3(selectedCityId, selectedAreaId);
				}
			}
		}
	}

	@Override
	public void show() {
		super.show();
	}

	public void setEditText(TextView editText) {
		this.editText = editText;
	}

	/** 获取省，市，区的信息 */
	public String getProvince_city_area() {
		// Joins the raw fields with "-"; an unset level shows as the text null, e.g. "A-B-null".
		return selectProvinceName + "-" + selectedCityName + "-"
				+ selectedAreaName;
	}

	/** 获取省，市，区的不为空的名称 */
	public String getProvince_city_area_no_null() {
		// The non-empty names from the province down, joined with "-"; "" without a province.
		String str = "";
		if ((!TextUtils.isEmpty(selectProvinceName))
				&& (!TextUtils.isEmpty(selectedCityName))
				&& (!TextUtils.isEmpty(selectedAreaName))) {
			str = getProvince_city_area();
		} else if ((!TextUtils.isEmpty(selectProvinceName))
				&& (!TextUtils.isEmpty(selectedCityName))) {
			str = selectProvinceName + "-" + selectedCityName;
		} else if (!TextUtils.isEmpty(selectProvinceName)) {
			str = selectProvinceName;
		}

		return str;
	}

	/** 获取当前选择的省份id */
	public Long getSelectProvinceId() {
		// Holds the default until confirm, then the confirmed id, or null when that wheel was on
		// its placeholder.
		return selectProvinceId;
	}

	/** 获取当前选择的市id */
	public Long getSelectedCityId() {
		return selectedCityId;
	}

	/** 获取当前选择的县/区id */
	public Long getSelectedAreaId() {
		return selectedAreaId;
	}

	/** 设置获取默认选中的省的ID */
	public void setSelectProvinceId(String selectProvinceId) {
		// The setters only store the id; setWheelDefault must run after onCreate to move the
		// wheels to it.
		this.selectProvinceId = StrParseUtil.parseLong(selectProvinceId);
	}

	/** 设置获取默认选中的市的ID */
	public void setSelectedCityId(String selectedCityId) {
		this.selectedCityId = StrParseUtil.parseLong(selectedCityId);
	}

	/** 设置获取默认选中的县/区的ID */
	public void setSelectedAreaId(String selectedAreaId) {
		this.selectedAreaId = StrParseUtil.parseLong(selectedAreaId);
	}

	/** 通过反射重置mShowing状态后调用dismiss */
	private void dialogStay(DialogInterface dialog) {
		try {
			// The field is looked up on the direct superclass of the runtime class. That is Dialog
			// only when the runtime class is CitySelectDialog itself; for a subclass the lookup
			// throws and the catch prints it.
			Field field = dialog.getClass().getSuperclass()
					.getDeclaredField("mShowing");
			field.setAccessible(true);
			// 将mShowing变量设为false，表示对话框已关闭
			field.set(dialog, false);
			dialog.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void initView1(Long selectedProvinceId) {
		// first is true only on the initial call, so findViewById and the listener registration
		// happen once.
		boolean first = null == wv1;
		if (first)
			wv1 = (WheelVerticalView) this.findViewById(R.id.wv1);

		int defaultSelectedIndex = 0;
		if(provinceBeans == null || provinceBeans.size() == 0) {
			cityDao = new CityDao(getContext());
			provinceBeans = cityDao.getAllProvince();
		}
		
		// For example, 3 provinces give 4 labels: "---" and then the three names. The default
		// index is the slot whose bean id equals selectedProvinceId, with null compared as 0.
		this.provinceArrs = new String[provinceBeans.size() + 1];
		for (int i = 0; i < this.provinceArrs.length; i++) {
			if (i == 0) {
				this.provinceArrs[0] = "---";
			} else {
				this.provinceArrs[i] = provinceBeans.get(i - 1).subtitle;

				if (provinceBeans.get(i - 1).id == (selectedProvinceId == null ? 0 : selectedProvinceId.longValue())) {
					defaultSelectedIndex = i;
				}
			}
		}

		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				getContext(), this.provinceArrs);

		adapter.setItemResource(R.layout.wheel_text_centered);
		adapter.setItemTextResource(R.id.text);
		wv1.setViewAdapter(adapter);
		wv1.setCurrentItem(defaultSelectedIndex);

		if (first) this.wv1.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(AbstractWheel wheel) {

			}

			public void onScrollingFinished(AbstractWheel wheel) {
				// The placeholder gives -1, and initView2(-1L) leaves only "---" on the city
				// wheel. Otherwise the chosen province's id drives the city list with no default
				// city.
				int position = wheel.getCurrentItem() - 1;
				if (position >= 0) {
					CitySelectDialog.this.cityBeans = null;
					CitySelectDialog.this.areaBeans = null;
					long pid = CitySelectDialog.this.provinceBeans
							.get(position).id;
					CitySelectDialog.this.initView2(pid, 0L);
				} else {
					CitySelectDialog.this.initView2(-1L, 0L);
				}
			}
		});
	}

	/** 获取对应的城市的数据 */
	private void initView2(Long provinceId, long defaultSelectedCityId) {
		int defaultSelectedIndex = 0;

		// A null or non-positive province id gives a city wheel with only "---"; cityBeans is then
		// left as it was.
		if (null == provinceId || provinceId.longValue() <= 0L) {
			this.cityArrs = new String[1];
			this.cityArrs[0] = "---";
		} else {
			// The province id is passed to getAreaWithPid as a string. The default index is the
			// slot whose city id equals defaultSelectedCityId.
			this.cityBeans = cityDao.getAreaWithPid(provinceId + "");
			this.cityArrs = new String[this.cityBeans.size() + 1];

			for (int i = 0; i < this.cityArrs.length; i++) {
				if (i == 0) {
					this.cityArrs[0] = "---";
				} else {
					this.cityArrs[i] = cityBeans.get(i - 1).subtitle;
					if (cityBeans.get(i - 1).id == defaultSelectedCityId) {
						defaultSelectedIndex = i;
					}
				}
			}
		}

		boolean first = null == this.wv2;
		// wv2 is looked up on every call, but first was computed before this line, so the listener
		// is still added only on the first call.
		this.wv2 = ((WheelVerticalView) findViewById(R.id.wv2));

		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				getContext(), this.cityArrs);
		adapter.setItemResource(R.layout.wheel_text_centered);
		adapter.setItemTextResource(R.id.text);
		this.wv2.setViewAdapter(adapter);
		this.wv2.setCurrentItem(defaultSelectedIndex);

		// Once the district wheel exists, every rebuild of the city wheel resets it to a single
		// empty entry. Districts appear only after a later initView3, as in setWheelDefault or
		// when the city wheel is scrolled.
		if (null != this.wv3) {
			this.wv3.setCurrentItem(0);
			initView3(null, 0L);
		}

		if (first) this.wv2.addScrollingListener(new OnWheelScrollListener() {
			public void onScrollingStarted(AbstractWheel wheel) {
			}

			public void onScrollingFinished(AbstractWheel wheel) {
				// areaBeans is cleared first. Position -1 calls initView3(-1L), which queries
				// districts for id -1 rather than taking the empty-entry branch used for a null
				// id.
				int position = wheel.getCurrentItem() - 1;
				CitySelectDialog.this.areaBeans = null;

				if (position >= 0) {
					long pid = CitySelectDialog.this.cityBeans
							.get(position).id;
					CitySelectDialog.this.initView3(pid, 0L);
				} else {
					CitySelectDialog.this.initView3(-1L, 0L);
				}
			}
		});
	}

	/**
	 * 获取对应的省市区的数据
	 * 
	 */
	private void initView3(Long cityId, long defaultSelectedAreaId) {
		int defaultSelectedIndex = 0;

		// Only null takes the empty-entry branch; any other id, including -1 or 0, is looked up
		// through getAreaWithPid and gets a "---" placeholder.
		if (cityId == null) {
			this.areaArrs = new String[1];
			this.areaArrs[0] = "";
		} else {
			this.areaBeans = cityDao.getAreaWithPid(cityId + "");
			this.areaArrs = new String[this.areaBeans.size() + 1];

			for (int i = 0; i < this.areaArrs.length; i++) {
				if (i == 0) {
					this.areaArrs[0] = "---";
				} else {
					this.areaArrs[i] = areaBeans.get(i - 1).subtitle;

					if (areaBeans.get(i - 1).id == defaultSelectedAreaId) {
						defaultSelectedIndex = i;
					}
				}
			}
		}

		// wv3 is looked up on every call and has no scroll listener; the confirm handler reads its
		// current item directly.
		this.wv3 = ((WheelVerticalView) this.findViewById(R.id.wv3));
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(
				this.getContext(), this.areaArrs);
		adapter.setItemResource(R.layout.wheel_text_centered);
		adapter.setItemTextResource(R.id.text);
		wv3.setViewAdapter(adapter);
		wv3.setCurrentItem(defaultSelectedIndex);
	}

	public String getSelectedArea() {
		// Unlike getProvince_city_area, these getters return an empty string when a name is null
		// or empty.
		return TextUtils.isEmpty(this.selectedAreaName) ? "" : selectedAreaName;
	}

	public String getSelectedCity() {
		return TextUtils.isEmpty(this.selectedCityName) ? "" : selectedCityName;
	}

	public String getSelectProvince() {
		return TextUtils.isEmpty(this.selectProvinceName) ? ""
				: selectProvinceName;
	}
	
	public void setCallBack(CallBack callBack) {
		this.callBack = callBack;
	}
	
	public void backWithString(String address) {}
	
	public void setSign(String sign) {
		// sign is static, so a new separator applies to every instance and to any later confirm,
		// not only to this dialog.
		CitySelectDialog.sign = sign;
	}
	
}
