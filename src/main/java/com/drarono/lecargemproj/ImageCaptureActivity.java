/*
 * Lets the user pick an image from the gallery or take a photo, and returns its Uri to the caller
 * under "cap_bitmap", with "from" set to "photo" or "camera". Gallery picks use
 * ACTION_OPEN_DOCUMENT on API 19 and above and ACTION_GET_CONTENT below, and the picked Uri goes
 * straight back. A camera shot is written to a fixed file on external storage. That file is then
 * passed to a crop activity that writes a 90x90 square JPEG back to the same Uri, which is what
 * gets returned. Any result other than RESULT_OK from a child activity just finishes this one.
 */
package com.drarono.lecargemproj;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;

/**
 * 该Activity用来从相册选取图片，或者打开相机拍照后剪切成头像
 */
public class ImageCaptureActivity extends Activity {
	/**
	 * Holds the same value as the literal key used for the returned Uri in onActivityResult.
	 */
	public static final String CAP_FILE_BITMAP = "cap_bitmap" ;
	/** 拍照界面 */
	private RelativeLayout mDcimPhoto;
	private RelativeLayout mCameraPhoto;
	private RelativeLayout mCancelBtn;

	/**
	 * Request codes that onActivityResult uses to tell the steps apart; both picker codes are
	 * handled the same way.
	 */
	private final int SELECT_PIC = 25;
	private final int SELECT_PIC_KITKAT = 26;
	private final int REQUEST_RESIZE_IMAGE = 27;
	private final int REQUEST_OPEN_CAMERA = 28;
	/**
	 * Created lazily by getImageUri and cleared in onDestroy.
	 */
	private Uri uri;
	/**
	 * Crop output size in pixels, passed as outputX and outputY.
	 */
	private int mOutputX = 90;
	private int mOutputY = 90;
	private String mSavaFileName = "h_temp.jpg";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_imagecapture);
		findViews();
		setListeners();
	}

	private void findViews() {
		mDcimPhoto = (RelativeLayout) findViewById(R.id.dcim_photo);
		mCameraPhoto = (RelativeLayout) findViewById(R.id.ca_photo);
		mCancelBtn = (RelativeLayout) findViewById(R.id.cancel_btn);
	}

	private void setListeners() {
		mDcimPhoto.setOnClickListener(mListener);
		mCameraPhoto.setOnClickListener(mListener);
		mCancelBtn.setOnClickListener(mListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		uri = null;
	}

	private final View.OnClickListener mListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {

			case R.id.dcim_photo: // 本地图片库
				onClickActionHeaderPhoto();
				break;
			case R.id.ca_photo:// 相机拍照
				onClickActionHeaderCamera();
				break;
			case R.id.cancel_btn:
				finish();
				break;
			}

		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Covers the user cancelling any step: the activity closes without setting a result.
		if (resultCode != RESULT_OK) {
			finish();
			return;
		}
		switch (requestCode) {
		case SELECT_PIC:
		case SELECT_PIC_KITKAT:
			Uri ui = data.getData();
			Log.d("LoginOutActivity", "ImageCaptureActivity uri is :" + ui.toString());
			Intent i = new Intent();
			i.putExtra("cap_bitmap", ui);
			i.putExtra("from", "photo") ;
			setResult(RESULT_OK, i);
			finish();
			break;
		case REQUEST_RESIZE_IMAGE:
			Intent it = new Intent();
			Log.d("LoginOutActivity", "ImageCaptureActivity getImageUri is :" + getImageUri().toString());
			// The crop wrote into the file behind getImageUri, so that same Uri is returned.
			it.putExtra("cap_bitmap", getImageUri());
			it.putExtra("from", "camera") ;
			setResult(RESULT_OK, it);
			finish();
			break;
		case REQUEST_OPEN_CAMERA:
			// After capture the photo sits at getImageUri, and it is used as both the crop input
			// and the crop output.
			resizeImage(getImageUri());
			break;
		default:
			break;
		}
	}

	private void resizeImage(Uri uri) {
		try {
			// If no activity handles this action, the exception is printed and the screen stays
			// open without a result.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, "image/*");
			fillIntent(intent, uri);
			startActivityForResult(intent, REQUEST_RESIZE_IMAGE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onClickActionHeaderPhoto() {
		try {
			Intent intent = new Intent();
			intent.addCategory(Intent.CATEGORY_OPENABLE);
			intent.setType("image/*");
			if (Build.VERSION.SDK_INT >= 19) {
				Log.d("LoginOutActivity", "ImageCaptureActivity start from 4.4+");
				intent.setAction(Intent.ACTION_OPEN_DOCUMENT);
				startActivityForResult(intent, SELECT_PIC_KITKAT);
			} else {
				Log.d("LoginOutActivity", "ImageCaptureActivity start from 4.4-");
				intent.setAction(Intent.ACTION_GET_CONTENT);
				startActivityForResult(intent, SELECT_PIC);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void fillIntent(Intent intent, Uri uri) {
		try {
			intent.putExtra("crop", "true");
			// A 1:1 aspect ratio together with the 90x90 output gives a square image.
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", mOutputX);
			intent.putExtra("outputY", mOutputY);
			intent.putExtra("scale", true);
			// With return-data false, the cropped image goes to EXTRA_OUTPUT instead of being
			// carried inside the result intent.
			intent.putExtra("return-data", false);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			intent.putExtra("outputFormat",
					Bitmap.CompressFormat.JPEG.toString());
			intent.putExtra("noFaceDetection", true); // no face detection
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void onClickActionHeaderCamera() {
		try {
			Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes the full-size photo to this file instead of returning a thumbnail.
			intent.putExtra(MediaStore.EXTRA_OUTPUT, getImageUri());
			intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
			startActivityForResult(intent, REQUEST_OPEN_CAMERA);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private Uri getImageUri() {
		// Built only once, so capture, crop and the returned result all refer to the same file.
		if (uri == null) {
			uri = Uri.fromFile(new File(Environment
					.getExternalStorageDirectory(), mSavaFileName));
		}
		return uri;
	}
}
