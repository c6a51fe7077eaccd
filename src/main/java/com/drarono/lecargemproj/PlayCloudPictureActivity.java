/*
 * Shows one cloud picture and lets the user delete it or save it locally. The image is downloaded
 * from the "url" extra on a background thread, and the decoded bitmap is passed to the main thread
 * through mHandler. A long press opens a bottom popup with delete, save and cancel actions. Delete
 * asks for confirmation, calls the delete API and closes the screen when the first result reports
 * a non-negative status. Save writes the cached bitmap on another thread and reports back through
 * saveHandler, so it only works once the download has delivered a bitmap.
 */
package com.drarono.lecargemproj;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.drarono.lecargemproj.constants.FileConfig;
import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.net.DeleteCloudPicAPI;
import com.drarono.lecargemproj.result.CloudPic;
import com.drarono.lecargemproj.result.Result;
import com.drarono.lecargemproj.tools.FileUtil;
import com.drarono.lecargemproj.tools.Slog;
import com.drarono.lecargemproj.tools.ToastUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class PlayCloudPictureActivity extends Activity implements View.OnLongClickListener{
	private String photoUrl;
	private String title;
	private ImageView mImage;
	private TextView mTitle;
	private CloudPic picInfo;
	/**
	 * Message code that downloadBitmap sends to mHandler along with the decoded bitmap.
	 */
	private final int GETIMAGE = 1112;
	private ProgressDialog saveDialog;
	/**
	 * Result codes that the save thread sends to saveHandler.
	 */
	private static final int SAVE_SUC = 1;
	private static final int SAVE_FAIL = -1;
	/**
	 * Set only by mHandler after a download, and read by savePic; while it is null, a save request
	 * silently does nothing.
	 */
	private Bitmap mBitmap;
	
	private static final String TAG = "PlayCloudPictureActivity";
	
	/**
	 * Action broadcast by notifyLocalFile after a successful save.
	 */
	private String ADDPOHTOACTION = "com.drarono.add.newphoto";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playcloudpicture);
		photoUrl = getIntent().getStringExtra("url");
		title = getIntent().getStringExtra("title");
		// picInfo supplies both the delete request and the saved file's name.
		picInfo = (CloudPic)getIntent().getSerializableExtra("cloudPic");
		mImage = (ImageView)findViewById(R.id.image_cloud);
		mImage.setOnLongClickListener(this);
		mTitle = (TextView)findViewById(R.id.cloud_name);
		mTitle.setText(title);
		connect(photoUrl);
	}
	
	/**
	 * Only the back icon id is handled, and it closes the screen; any other view id is ignored.
	 */
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cloud_back_icon:
			this.finish();
			break;

		default:
			break;
		}
		
	}
	
	private void connect(final String url){
		new Thread(){
			public void run() {
				// Any exception escaping the download is swallowed, so a failure leaves the image
				// blank with no message.
				try{
					downloadBitmap(url);
				}catch(Exception e){}
			};
		}.start();
	}
	
	/**
	 * Created with the looper of the thread that builds the activity, so the bitmap reaches the
	 * views on the UI thread rather than on the download thread.
	 */
	private Handler mHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETIMAGE:
				Bitmap bitmap = (Bitmap) msg.obj;
				mBitmap = bitmap;
				mImage.setImageBitmap(bitmap);
				break;

			default:
				break;
			}
		};
	};
	
	private void downloadBitmap(String imageUrl){
		HttpGet httpRequest=new HttpGet(imageUrl);
		HttpClient httpclient=new DefaultHttpClient();
		Bitmap bitmap = null;
		try {
			HttpResponse httpResponse=httpclient.execute(httpRequest);
			// Any status other than 200 returns without a message, leaving the image empty; if
			// decodeStream cannot decode the content, null is sent and mBitmap stays null.
			if(httpResponse.getStatusLine().getStatusCode()==200){
				HttpEntity httpEntity=httpResponse.getEntity();
				InputStream is = httpEntity.getContent();
				bitmap=BitmapFactory.decodeStream(is);
				is.close();
				mHandler.obtainMessage(GETIMAGE, bitmap).sendToTarget();
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds a new popup on every long press; each action dismisses it before doing its work.
	 */
	private void showEditWindow(){
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		final View view = inflater.inflate(R.layout.popwindow_delete_pic, null);
		final PopupWindow popupWindow = new PopupWindow(this);
		popupWindow.setWindowLayoutMode(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		popupWindow.setContentView(view);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		popupWindow.setAnimationStyle(R.style.umeng_socialize_shareboard_animation);
		((View) view.findViewById(R.id.layout_delete_pic)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				deletePicDialog();
			}
		});
		
		((View) view.findViewById(R.id.layout_cancel_delete)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		((View) view.findViewById(R.id.layout_save_pic)).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				savePic(picInfo);
			}
		});
		// Anchored to the bottom of the decor view, matching its full-width, wrap-content layout.
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		
	}
	
	/**
	 * 删除云图片操作
	 * 
	 * @param picInfo 需要删除的图片
	 */
	private void deletePic(CloudPic picInfo) {
		// The outcome arrives asynchronously in DeleteResponseListener.
		DeleteCloudPicAPI deleteAPI = new DeleteCloudPicAPI(this);
		deleteAPI.deletePic(picInfo, new DeleteResponseListener());
	}
	
	private void savePic(final CloudPic picInfo){
		if(mBitmap != null){
			showSaveProgress();
			new Thread(){
				@Override
				public void run() {
					super.run();
					// The file path is the SD picture root plus the title plus ".jpg". For
					// example, the title "beach" gives root + "beach.jpg", and a null title gives
					// root + "null.jpg".
					StringBuilder sbPath = new StringBuilder(FileConfig.StorageDir.SD_PIC_ROOT_PATH);
					String picName = picInfo.getTitle();
					sbPath.append(picName).append(".jpg");
					String picPath = sbPath.toString();
					Slog.i(TAG, "ZC 保存图片为："+picPath);
					boolean isSuc;
					try {
						// A title containing the path separator would place the file outside the
						// root folder, so it is turned into an IOException and reported as a
						// failed save.
						if (picName != null && picName.indexOf(File.separatorChar) >= 0) {
							throw new IOException("Invalid picture name: " + picName);
						}
						FileUtil.saveBitmap(picPath, mBitmap, Bitmap.CompressFormat.PNG, 100);
						isSuc = true;
					} catch (IOException e) {
						e.printStackTrace();
						isSuc = false;
					}
					if(isSuc){
						saveHandler.sendEmptyMessage(SAVE_SUC);
					}else{
						saveHandler.sendEmptyMessage(SAVE_FAIL);
					}
						
				}
			}.start();
		}
	}
	
	/**
	 * The dialog is created once and reused for later saves.
	 */
	private void showSaveProgress() {
		if (saveDialog == null) {
			saveDialog = new ProgressDialog(this);
			saveDialog.setIndeterminate(true);
			saveDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}
		saveDialog.show();
	}

	private void hideSaveProgress() {
		if (saveDialog != null) {
			saveDialog.dismiss();
		}
	}
	
	private Handler saveHandler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SAVE_SUC:
				hideSaveProgress();
				// The new-photo broadcast is sent only after a successful write.
				notifyLocalFile();
				ToastUtils.showToast(PlayCloudPictureActivity.this, R.string.save_success);
				break;
			case SAVE_FAIL:
				hideSaveProgress();
				ToastUtils.showToast(PlayCloudPictureActivity.this, R.string.save_fail);
				break;

			default:
				break;
			}
		};
	};
	
	private void deletePicDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.alert_dialog_title));
		builder.setMessage(R.string.alert_delete_pic_confirm);
		// The button labelled "confirm" is set as the negative button and starts the deletion; the
		// "cancel" one only closes the dialog.
		builder.setNegativeButton(getString(R.string.confirm),new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,int whichButton) {
						deletePic(picInfo);
					}
				});
		builder.setPositiveButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.cancel();
			}
		});
		builder.setCancelable(true);
		builder.show();
	}

	/**
	 * 删除图片操作监听类
	 */
	private final class DeleteResponseListener implements
			JsonModelRequest.ResponseListener<Result> {
		public void onResponse(String requestUrl, List<Result> dataList) {
			// A null or empty list counts as a failure. A first result with a negative status
			// shows nothing and keeps the screen open.
			if (dataList == null || dataList.size() == 0) {
				ToastUtils.showToast(PlayCloudPictureActivity.this, R.string.delete_pic_fail);
			} else {
				Result r = dataList.get(0);
				if (r.getStatus() >= 0) {
					// The broadcast carries no extras, so receivers learn only that a deletion
					// happened, not which picture.
					Intent intent = new Intent("com.drarono.delete.photo");
					sendBroadcast(intent);
					PlayCloudPictureActivity.this.finish();
				}
			}
		}

		public void onErrorResponse() {
			ToastUtils.showToast(PlayCloudPictureActivity.this, R.string.network_error);
		}

	}

	@Override
	public boolean onLongClick(View v) {
		showEditWindow();
		// Returning false leaves the long click unconsumed.
		return false;
	}
	
	private void notifyLocalFile(){
		Intent intent = new Intent(ADDPOHTOACTION); // 通知有新保存的图片
		sendBroadcast(intent);
	}

}
