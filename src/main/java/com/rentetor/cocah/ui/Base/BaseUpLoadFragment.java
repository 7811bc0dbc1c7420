/*
 * Lets a subclass obtain an image from the gallery or the camera, crop it to the
 * mCutWidth:mCutHeight aspect with the Crop library, then save and downscale it and hand it to a
 * listener. executePicture or executeCamera starts an activity with a request code, and
 * onActivityResult turns each result into a crop request whose destination is headFile. The crop
 * result is decoded and passed to handleBitmap, which saves, resizes and calls getPic on a worker
 * thread. headFile is created in initView, so initView must run before either execute method.
 * handlePicListener is assigned in onCreate only when the subclass implements HandlePicListener.
 */
package com.rentetor.cocah.ui.Base;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.soundcloud.android.crop.Crop;
import com.rentetor.cocah.util.ImageUtil;
import com.rentetor.cocah.util.ToastUtil;

import java.io.File;

/**
 * 上传图片：选择、拍照、裁剪并缩放
 */
public abstract class BaseUpLoadFragment extends BaseFragment {
	/**
	 * Target size passed to ImageUtil.resizeBitmap after cropping; both are 400 unless a
	 * constructor overrides them.
	 */
	protected int zoomWidth = 400; // 响应的缩放参数
	protected int zoomHeight = 400;
	/**
	 * Used only as the crop aspect in withAspect, so only their ratio matters: the default 100 by
	 * 100 gives a square crop.
	 */
	protected int mCutWidth = 100;//裁剪图片的宽度
	protected int mCutHeight = 100;
	public BaseUpLoadFragment(int id) {
		super(id);
	}
	public BaseUpLoadFragment(int id, int width, int height) {
		super(id);
		zoomWidth = width;
		zoomHeight = height;
	}
	public BaseUpLoadFragment(int id, int width, int height, int cutWidth, int cutHeight) {
		super(id);
		zoomWidth = width;
		zoomHeight = height;
		mCutWidth = cutWidth;
		mCutHeight = cutHeight;
	}
	/**
	 * The file under the external storage root that serves as camera output, crop destination and
	 * saved image path.
	 */
	protected File headFile;
	protected HandlePicListener handlePicListener;
	protected String headPath;
	protected static final int IMAGE_REQUEST_CODE = 0;
	protected static final int CAMERA_REQUEST_CODE = 1;
	
	@Override
	protected void initView(Bundle instance) {
		// fileName is an instance field already set at construction, so a subclass that changes it
		// in its constructor renames this file.
		headFile = new File(Environment.getExternalStorageDirectory(), fileName);
		headPath = headFile.getPath();
		initUploadView();
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A subclass that implements the interface becomes its own listener, which handleBitmap
		// then calls.
		if (this instanceof HandlePicListener) {
			handlePicListener = (HandlePicListener) this;
		}
	}

	/**
	 * Two option labels kept for subclasses to show in their chooser.
	 */
	protected final String[] headItems = { "\u9009\u62e9\u672c\u5730\u56fe\u7247", "\u6253\u5f00\u76f8\u673a" };

	/**
	 * Called from the thread started in handleBitmap, not the main thread, so implementations must
	 * switch threads before touching views.
	 */
	public interface HandlePicListener {
		public void getPic(Bitmap bitmap, String headPath, Uri uri);
	}

	/**
	 * 初始化视图
	 */
	public abstract void initUploadView();

	@Override
	public void onActivityResult(int requestCode, int intResultCode, Intent intent) {
		super.onActivityResult(requestCode, intResultCode, intent);
		Log.v("back", "back");
		// Any result code other than cancel is processed, not only RESULT_OK.
		if (intResultCode != Activity.RESULT_CANCELED) {
			switch (requestCode) {
			// 相册返回
			case IMAGE_REQUEST_CODE:
				Uri headUri = intent.getData();
				String[] headPojo = { MediaStore.Images.Media.DATA };
				Cursor headCursor = getActivity().managedQuery(headUri, headPojo, null, null, null);
				if (headCursor != null) {
					headCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					headCursor.moveToFirst();

				}
				// The crop reads the picked image and writes the cropped copy into headFile,
				// leaving the gallery original untouched.
				Crop cropImg = Crop.of(headUri, Uri.fromFile(headFile));
				cropImg.withAspect(mCutWidth, mCutHeight);
				imageUri = Uri.fromFile(headFile);
				cropImg.start(getActivity(), this);
				Log.v("IMAGE_REQUEST_CODE", "IMAGE_REQUEST_CODE");
				break;
			// 相机返回
			case CAMERA_REQUEST_CODE:
				// The camera already wrote the photo into headFile through EXTRA_OUTPUT, so the
				// crop reads and writes the same file.
				if (hasSdcard()) {
					imageUri = Uri.fromFile(headFile);
					Crop crop = Crop.of(imageUri, imageUri);
					crop.withAspect(mCutWidth, mCutHeight);
					crop.start(getActivity(), this);
				} else {
					ToastUtil.showToast("sd\u5361\u4e0d\u53ef\u7528");
				}
				Log.v("CAMERA_REQUEST_CODE", "CAMERA_REQUEST_CODE");
				break;
			// 裁剪返回
			case Crop.REQUEST_CROP:
				Bitmap bitmap = null;
				// imageUri is set only by the gallery and camera branches, so the crop output is
				// decoded only after one of them ran in this instance.
				if (imageUri != null) {
					bitmap = getBitmapFromUri(Crop.getOutput(intent));
				}
				// A null result from getBitmapFromUri means the decode failed, and nothing is
				// passed on.
				if (bitmap != null)
					handleBitmap(bitmap, headPath, intent);
				Log.v("REQUEST_CROP", "REQUEST_CROP");
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, intResultCode, intent);
	}

	/**
	 * Recurses depth first: plain files are removed directly, a directory is emptied child by
	 * child and then removed by the delete after the branches.
	 */
	public void deleteFile(File file) {
		if (file.exists()) {
			if (file.isFile()) {
				file.delete();
			} else if (file.isDirectory()) {
				File files[] = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					this.deleteFile(files[i]);
				}
			}
			file.delete();
		}
	}

	/**
	 * 判断sdcard是否被挂载
	 */
	public boolean hasSdcard() {
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 处理图片：保存、缩放后交给监听器
	 * 
	 * @param bitmap
	 * @param path
	 * @param intent
	 */
	public void handleBitmap(final Bitmap bitmap, final String path, final Intent intent) {
		// Runs the file writes and scaling off the main thread. It saves the cropped bitmap to
		// path, reloads it at the zoom size from that file, overwrites the file with the resized
		// image and hands the resized bitmap to the listener. Only the original cropped bitmap is
		// recycled, because the listener keeps the resized one.
		new Thread() {
			@Override
			public void run() {
				BaseUpLoadFragment.saveBitmap2file(bitmap, path);
				Bitmap tempCameraBitmap = ImageUtil.resizeBitmap(path,zoomWidth,zoomHeight);
				BaseUpLoadFragment.saveBitmap2file(tempCameraBitmap, path);
				handlePicListener.getPic(tempCameraBitmap, path, Crop.getOutput(intent));
				bitmap.recycle();
			}

		}.start();

	}

	/**
	 * Delegates to the activity version so fragments and activities save images the same way.
	 */
	public static boolean saveBitmap2file(Bitmap bmp, String filePath) {
		return BaseUpLoadActivity.saveBitmap2file(bmp, filePath);
	}

	protected Uri imageUri;
	protected String fileName = "temp.jpg";

	protected void executeCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra("camerasensortype", 2);
		// 自动对焦
		intent.putExtra("autofocus", true);
		// 全屏
		intent.putExtra("fullScreen", false);
		// 显示拍照按钮
		intent.putExtra("showActionIcons", false);
		// The photo goes to headFile rather than into the returned intent, which is why the camera
		// branch reads headFile.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(headFile));
		startActivityForResult(intent, CAMERA_REQUEST_CODE);
	}

	protected void executePicture() {
		Intent intentFromGallery = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intentFromGallery, IMAGE_REQUEST_CODE);
	}
	/**
	 * Returns null on any exception; the crop branch treats null as no image.
	 */
	private Bitmap getBitmapFromUri(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

}
