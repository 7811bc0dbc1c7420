/*
 * Supports picking several images and uploading them one by one. selectImages opens the picker
 * with at most nine images and the current selection preselected. onActivityResult replaces
 * localPaths with the new choice, starts uploading the paths not yet in pathMap, and then removes
 * entries that were uploaded earlier but are no longer selected. Each upload compresses the image
 * on a worker thread into a single shared temp file, posts the upload back through mHandler, and
 * starts the next image only from the success callback, so the temp file is used by one image at a
 * time.
 */
package com.rentetor.cocah.ui.Base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import com.rentetor.cocah.adapter.PublishPhotoGridAdapter;
import com.rentetor.cocah.model.remote.CommonRemoteFunction;
import com.rentetor.cocah.util.DensityUtil;
import com.rentetor.cocah.util.ImageUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 如果需要上传多张图片 请继承此Activity；请重写upLoadSuccess(String url)方法
 * 
 */
public abstract class BaseMultiImageUploadActivity extends BaseActivity {
	protected PublishPhotoGridAdapter adapter;
	/**
	 * Current selection; also handed back to the picker as its preselected list.
	 */
	protected ArrayList<String> localPaths = new ArrayList<String>();
	/**
	 * Maps a local path to the server result; pruning splits that result at "&" into an upload
	 * path and a display path.
	 */
	protected HashMap<String, String> pathMap = new HashMap<>();
	private static final int UPLOAD = 1223;
	protected Handler mHandler = new Handler();
	private String path = Environment.getExternalStorageDirectory()
			+ "/temp.jpg";

	public BaseMultiImageUploadActivity(int layout) {
		super(layout);
	}

	public BaseMultiImageUploadActivity(int layout, boolean hasTitle) {
		super(layout, hasTitle);
	}

	@Override
	protected void initView(Bundle instance) {
		adapter = new PublishPhotoGridAdapter(new ArrayList<String>(), this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			// 处理多图选择
			case UPLOAD:
				// Replaced rather than appended so images the user deselected drop out of the
				// selection.
				localPaths.clear();
				localPaths.addAll(data
						.getStringArrayListExtra(MultiImageSelectorActivity.EXTRA_RESULT));
				if (localPaths != null && !localPaths.isEmpty()) {
					try {
						upLoadPic(localPaths.iterator());
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
				// Iterator removal keeps the loop valid while entries are deleted, e.g. a result
				// "a&b" removes a from the upload paths and b from the shown data; other shapes
				// only drop the map entry.
				Iterator<String> keyIterator = pathMap.keySet().iterator();
				while (keyIterator.hasNext()) {
					String key = keyIterator.next();
					if (!localPaths.contains(key)) {// 已经在pathMap中但不再被选中；则移除对应的数据
						String[] datas = pathMap.get(key).split("&");
						keyIterator.remove();
						if (datas != null && datas.length == 2) {
							String path = datas[0];
							String showpath = datas[1];
							adapter.getData().remove(showpath);
							adapter.getUploadPath().remove(path);
							adapter.notifyDataSetChanged();
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * 每张图片上传成功后回调，参数为服务器返回的结果
	 */
	protected abstract void upLoadSuccess(String path);

	/**
	 * Works as a chain: each success callback calls this again with the same iterator, so when an
	 * upload never succeeds, or compression throws, the remaining images are not sent.
	 */
	private void upLoadPic(final Iterator iterator)
			throws FileNotFoundException {
		if (iterator.hasNext()) {
			final String localPath = (String) iterator.next();
			// A path already uploaded during an earlier selection is skipped, with no second
			// upload.
			if (!TextUtils.isEmpty(pathMap.get(localPath))) {// pathMap已经有该地址路径
				upLoadPic(iterator);
				return;
			}
			final CommonRemoteFunction.CallBack callBack = new CommonRemoteFunction.CallBack() {
				@Override
				public void successBackWithString(String result) {
					// 保存Map中；以本地路径做Key
					pathMap.put(localPath, result);
					// 调用子类方法
					upLoadSuccess(result);
					try {
						upLoadPic(iterator);
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				}
			};
			// 压缩图片
			new Thread() {
				public void run() {
					super.run();
					// Scales each image to fit a 300dp square before it is written to the shared
					// temp file.
					int w = DensityUtil.dip2px(300f);
					Bitmap bitmap = ImageUtil.resizeBitmap(localPath, w, w);
					try {
						ImageUtil.saveBitmap(bitmap, path);
						// The upload call goes back to the thread that created mHandler, which is
						// the thread that constructed the activity.
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								try {
									// 上传
									CommonRemoteFunction.upLoadPic2(path,
											BaseMultiImageUploadActivity.this,
											callBack, "正在上传图片");
								} catch (FileNotFoundException e) {
									e.printStackTrace();
								}
							}
						});
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}.start();

		}
	}

	/**
	 * 从相册或者相机中选择图片
	 */
	protected void selectImages() {
		// Camera capture is offered, multi-select mode is used, and the current localPaths are
		// preselected.
		Intent intent = new Intent(BaseMultiImageUploadActivity.this,
				MultiImageSelectorActivity.class);
		// 是否显示调用相机拍照
		boolean showCamera = true;
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SHOW_CAMERA,
				showCamera);
		// 最大可选择图片数量
		int maxNum = 9;
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_COUNT, maxNum);
		// 选择模式
		int mode = MultiImageSelectorActivity.MODE_MULTI;
		intent.putExtra(MultiImageSelectorActivity.EXTRA_SELECT_MODE, mode);
		// 默认选择
		intent.putStringArrayListExtra(
				MultiImageSelectorActivity.EXTRA_DEFAULT_SELECTED_LIST,
				localPaths);
		startActivityForResult(intent, UPLOAD);
	}

}
