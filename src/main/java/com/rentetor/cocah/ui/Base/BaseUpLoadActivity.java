/*
 * Lets a screen pick or take one photo, crop it, resize it and hand it back. showDialog offers the
 * camera, which writes straight into headFile, or the gallery, which returns a content Uri. Both
 * paths go through Crop with the mCutWidth:mCutHeight aspect into headFile, and the cropped result
 * is loaded as a Bitmap and passed to handleBitmap. On a worker thread, handleBitmap saves it,
 * rescales it to within zoomWidth by zoomHeight, saves it again and delivers it to
 * handlePicListener. Subclasses provide initUploadView, called after headFile is set, and
 * getUploadData.
 */
package com.rentetor.cocah.ui.Base;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.soundcloud.android.crop.Crop;
import com.rentetor.cocah.model.remote.CommonRemoteFunction;
import com.rentetor.cocah.util.ImageUtil;
import com.rentetor.cocah.util.LogUtil;
import com.rentetor.cocah.util.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 头像或者图片上传的Activity；
 * 调用showDialog()方法弹出选择图片的Dialog；实现HandlePicListener接收处理后的图片。
 */
public abstract class BaseUpLoadActivity extends BaseActivity {
	/**
	 * These two request codes tell gallery results apart from camera results in onActivityResult.
	 */
	protected static final int IMAGE_REQUEST_CODE = 0;
	protected static final int CAMERA_REQUEST_CODE = 1;

	/**
	 * Bounds for the second resize in handleBitmap, e.g. 400 by 400 keeps the saved image within
	 * that box.
	 */
	protected int zoomWidth = 400;// 选择图片后，直接生成头像；
	protected int zoomHeight = 400;
	/**
	 * Passed to Crop.withAspect as the crop ratio; the default 100:100 gives a square crop.
	 */
	protected int mCutWidth = 100;// 截取宽度
	protected int mCutHeight = 100;// 截取高度

	protected String fileName = "temp.jpg";
	protected final String[] headItems = { "选择本地图片", "打开相机" };
	protected File headFile;
	protected String headPath;
	protected Uri imageUri;
	protected DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder()
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(false)
			.cacheOnDisk(false);
	/**
	 * Set in onCreate only when the activity itself implements HandlePicListener; handleBitmap
	 * delivers every result through it.
	 */
	protected HandlePicListener handlePicListener;

	public BaseUpLoadActivity(int layout) {
		super(layout);
	}
	/**
	 * Changes only the resize bounds; the crop aspect keeps its 100:100 default.
	 */
	public BaseUpLoadActivity(int layout,int width,int height) {
		super(layout);
		zoomWidth=width;
		zoomHeight=height;
		LogUtil.d("zoomWidth="+zoomWidth);
		LogUtil.d("zoomWidth="+zoomHeight);
	}

	public BaseUpLoadActivity(int layout, int width, int height,
			int cutWidth, int cutHeight) {
		super(layout);
		this.zoomWidth = width;
		this.zoomHeight = height;
		this.mCutWidth = cutWidth;
		this.mCutHeight = cutHeight;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (this instanceof HandlePicListener) {
			handlePicListener = (HandlePicListener) this;
		}
	}

	@Override
	protected void getData() {
		getUploadData();
	}

	@Override
	protected void initView(Bundle instance) {
		// Fixed before initUploadView, so subclasses can use headPath there; every pick reuses
		// this one file.
		headFile = new File(Environment.getExternalStorageDirectory(),
				fileName);
		headPath = headFile.getPath();
		initUploadView();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any code other than canceled is handled, not only RESULT_OK.
		if (resultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {

			case IMAGE_REQUEST_CODE:
				Uri headUri = data.getData();
				// The picked gallery image is cropped into headFile, and imageUri is set so the
				// crop branch will load the output.
				Crop cropImg = Crop.of(headUri, Uri.fromFile(headFile));
				cropImg.withAspect(mCutWidth, mCutHeight);
				imageUri = Uri.fromFile(headFile);
				cropImg.start(this);
				break;
			case CAMERA_REQUEST_CODE:
				// 判断存储卡是否可用，存储照片文件
				if (hasSdcard()) {
					// executeCamera already had the camera write into headFile, so the crop reads
					// and overwrites the same file.
					imageUri = Uri.fromFile(headFile);
					Crop crop = Crop.of(imageUri, imageUri);
					crop.withAspect(mCutWidth, mCutHeight);
					crop.start(this);

				} else {
					ToastUtil.showToast("sd卡不可用");
				}
				break;
			// Request code of the crop screen started by Crop.start; both gallery and camera paths
			// end here.
			case Crop.REQUEST_CROP:
				Bitmap bitmap = null;
				// imageUri is set only after a gallery or camera branch has started a crop.
				if (imageUri != null) {
					bitmap = getBitmapFromUri(Crop.getOutput(data));
				}
				if (bitmap != null) {
					handleBitmap(bitmap, headPath, data);
				}
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public abstract void getUploadData();

	public abstract void initUploadView();

	/**
	 * Files are deleted directly; a directory is emptied depth-first and then removed by the final
	 * delete.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

	/**
	 * Returns true and toasts msg when the field is empty, so callers can stop form submission
	 * early.
	 */
	protected boolean isEmpty(EditText et, String msg) {
		if (TextUtils.isEmpty(et.getText().toString())) {
			ToastUtil.showToast(msg);
			return true;
		}
		return false;
	}

	protected boolean isEmpty(String info, String msg) {
		if (TextUtils.isEmpty(info)) {
			ToastUtil.showToast(msg);
			return true;
		}
		return false;
	}

	public boolean hasSdcard() {
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 处理图片
	 * 
	 * @param bitmap
	 *            对应的图片
	 * @param iconPath
	 *            相片的地址
	 * @param picdata
	 *            裁剪传过来的Intent
	 */
	public void handleBitmap(final Bitmap bitmap, final String iconPath,
			final Intent picdata) {
		// Runs off the UI thread, so getPic is called on this worker thread; only the input bitmap
		// is recycled, after the callback returns.
		new Thread() {
			public void run() {
				saveBitmap2file(bitmap, iconPath);
				// 处理图片后，提供工具类进行二次处理
				Bitmap b = ImageUtil.resizeBitmap(iconPath, zoomWidth,
						zoomHeight);
				saveBitmap2file(b, iconPath);
				// 回调给实现了HandlePicListener的子类
				handlePicListener.getPic(b, iconPath, Crop.getOutput(picdata));
				bitmap.recycle();
			};
		}.start();
	}

	public static boolean saveBitmap2file(Bitmap bmp, String filename) {
		Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
		// JPEG at full quality; the return value is whether compress succeeded.
		int quality = 100;
		OutputStream stream = null;
		try {
			stream = new FileOutputStream(filename);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// If the file cannot be opened, stream is null here.
		boolean saved = bmp.compress(format, quality, stream);
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return saved;
	}

	protected void executeCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("fullScreen", false);
		intent.putExtra("showActionIcons", false);
		// EXTRA_OUTPUT makes the camera write the full-size photo to headFile, which the camera
		// branch of onActivityResult then crops.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(headFile));
		startActivityForResult(intent, CAMERA_REQUEST_CODE);
	};

	protected void executePicture() {
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
	}

	/**
	 * Returns null on any failure, and the crop branch then skips handleBitmap.
	 */
	private Bitmap getBitmapFromUri(Uri uri) {
		try {
			// 读取uri所在的图片
			Bitmap bitmap = MediaStore.Images.Media.getBitmap(
					this.getContentResolver(), uri);
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public interface HandlePicListener {
		public void getPic(Bitmap b, String path, Uri uri);
	}

	/**
	 * 从相机或者相册中获取图片
	 */
	protected void showDialog() {
		AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(true)
				.setItems(new String[] { "拍照片", "选照片" },
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// The first item, "拍照片", opens the camera; any other choice opens
								// the gallery.
								if (which == 0) {
									executeCamera();
								} else {
									executePicture();
								}
								dialog.cancel();
							}
						}).create();
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * The type argument is not passed on; a FileNotFoundException is printed and not rethrown.
	 */
	protected void upLoadPic(String head, int type, CommonRemoteFunction.CallBack callBack) {
		try {
			CommonRemoteFunction.upLoadPic(head, BaseUpLoadActivity.this,
					callBack);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
