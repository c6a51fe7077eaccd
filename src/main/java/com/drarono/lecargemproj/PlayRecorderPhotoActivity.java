/*
 * Shows one photo fetched over HTTP from the recorder device, and a long press offers to delete it
 * there or save it to the phone. onCreate reads the "filename" and "lock" extras, picks the locked
 * or normal photo path and starts a worker thread that downloads and decodes the image. Worker
 * threads never touch views themselves: they post message codes to mHandler, which sets the
 * bitmap, shows toasts or finishes on the UI thread. Deleting goes through a confirmation dialog
 * and a background GET whose JSON "Code" decides the result. Saving downloads into the local
 * picture folder unless a file of that name already exists, then broadcasts ADDPOHTOACTION.
 */
package com.drarono.lecargemproj;

import com.drarono.lecargemproj.constants.RecorderConfig;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.drarono.lecargemproj.constants.FileConfig;
import com.drarono.lecargemproj.net.DownLoadFileAPI;
import com.drarono.lecargemproj.tools.Slog;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

public class PlayRecorderPhotoActivity extends Activity implements View.OnLongClickListener {
	private final String TAG = "PlayRecorderPhoto";
	private String fileName;
	private ImageView mBack, mImage;
	private TextView mTitle;
	private Context mContext;
	
	/**
	 * A value of 1 selects the locked-photo path; any other value, including the default 0 when
	 * the extra is absent, selects the normal path.
	 */
	private int isLock;
	/**
	 * Built once at field initialisation from RecorderConfig.IP; port 8080 serves the image files
	 * themselves, while port 8888 below serves file operations.
	 */
	private String lockIp = "http://" + RecorderConfig.IP + ":8080/Photo_lock/";
	private String unLockIp = "http://" + RecorderConfig.IP + ":8080/Photo/";
	private String imageUrl;
	private DownLoadFileAPI downLoadFileAPI;
	private File fileDownLoadPhoto;
	
	/**
	 * The file name is appended straight after the trailing slash, e.g. "a.jpg" gives deleteUrl +
	 * "a.jpg".
	 */
	private String deleteUrl = "http://" + RecorderConfig.IP + ":8888/File/Delete/"; 
	/**
	 * No trailing slash here: downLoadVideoAsync adds "/" and the file name.
	 */
	private String downloadUrl = "http://" + RecorderConfig.IP + ":8888/File/Download";
	
	/**
	 * Codes posted from worker threads to mHandler; DELETEFAIL has no case in handleMessage, so it
	 * falls to default and leaves the screen as it is.
	 */
	private final int GETIMAGE = 1112;
	private final int DELETEFAIL = 1233;
	private final int DELETEOK = 1235;
	private final int FILEEXIST = 1236;
	/**
	 * The local path is formed as picPath + fileName with no separator added, so the separator has
	 * to come from picPath.
	 */
	private String picPath = FileConfig.StorageDir.SD_PIC_ROOT_PATH;
	
	private String ADDPOHTOACTION = "com.drarono.add.newphoto";
	private String DELETEACTION = "com.drarono.delete.recorderphoto";
	
	/**
	 * Created on the main thread during construction, so handleMessage runs on the UI thread, the
	 * only thread allowed to update mImage or call finish.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GETIMAGE: 
				// msg.obj is whatever decodeStream returned; a null bitmap simply clears the image
				// view.
				Bitmap bitmap =(Bitmap) msg.obj;
				mImage.setImageBitmap(bitmap);
				break;
			case DELETEOK:
				// The broadcast lets listening screens refresh their list before this screen
				// closes.
				Intent intent = new Intent(DELETEACTION);
				sendBroadcast(intent);
				finish();
				break;
			case FILEEXIST:
				Toast.makeText(mContext, R.string.file_exist, Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d(TAG, "onCreate...");
		setContentView(R.layout.activity_playrecorderphoto);
		
		mContext = getApplicationContext();
		mBack = (ImageView) findViewById(R.id.photo_back_icon);
		mImage = (ImageView) findViewById(R.id.image_recorder);
		mTitle = (TextView) findViewById(R.id.picture_name);
		mImage.setOnLongClickListener(this);
		fileName = getIntent().getStringExtra("filename");
		isLock = getIntent().getIntExtra("lock", 0);
		mTitle.setText(fileName);
		if (isLock == 1) {
			imageUrl = lockIp + fileName;
		}else {
			imageUrl = unLockIp + fileName;
		}
		// Network access has to stay off the main thread on Android, hence the worker thread
		// started by connect.
		connect(imageUrl);
		
		mBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	/**
	 * Each call starts a new unmanaged thread; nothing cancels it if the activity finishes first.
	 */
	private void connect(final String url) {
		new Thread(){
			@Override
			public void run() {
				getImage(url);
			}
		}.start();
	}
	
	/**
	 * Runs on the worker thread; only a 200 response is decoded, while other status codes and I/O
	 * errors just end the thread with no message posted.
	 */
	private void getImage(String url){
		HttpGet httpRequest = new HttpGet(url);
		HttpClient httpclient = new DefaultHttpClient();
        try {
			HttpResponse httpResponse = httpclient.execute(httpRequest);
			if (httpResponse.getStatusLine().getStatusCode()  == 200) {
				HttpEntity httpEntity = httpResponse.getEntity();
				InputStream is = httpEntity.getContent();
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at a quarter of each dimension, so a 1920x1080 photo becomes 480x270,
				// one sixteenth of the pixels, to keep memory low.
				options.inSampleSize = 4;
				Bitmap bitmap = BitmapFactory.decodeStream(is, null, options);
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
	 * Builds a bottom-anchored popup with three actions: delete (after confirmation), cancel and
	 * save to the phone.
	 */
	private void showEditWindow() {
		Log.d(TAG, "showEditWindow...");
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dropdownView = inflater.inflate(R.layout.popwindow_delete_pic, null);
		final PopupWindow popupWindow = new PopupWindow(PlayRecorderPhotoActivity.this);
		popupWindow.setWindowLayoutMode(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		popupWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NOT_NEEDED);
		popupWindow.setContentView(dropdownView);
		popupWindow.setOutsideTouchable(false);
		// Focusable so the popup takes key and touch input; each action dismisses it before doing
		// its work.
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
		popupWindow.setAnimationStyle(R.style.umeng_socialize_shareboard_animation);
		dropdownView.findViewById(R.id.layout_delete_pic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				deletePicDialog();
			}
		});
		dropdownView.findViewById(R.id.layout_cancel_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		dropdownView.findViewById(R.id.layout_save_pic).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
				connectDownload(downloadUrl);
			}
		});
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}
	
	/**
	 * The negative button carries the confirm label and starts deletion, while the positive button
	 * carries the cancel label and only closes the dialog.
	 */
	private void deletePicDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.alert_dialog_title));
		builder.setMessage(R.string.alert_delete_pic_confirm);
		builder.setNegativeButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				deleteRecorderFile(fileName);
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
	 * The URL is built on the UI thread and the blocking request runs on a new thread.
	 */
	private void deleteRecorderFile(String fileName) {
		Log.d(TAG, "delete recorder file : " + fileName);
		final String url = deleteUrl + fileName;
		new Thread(){
			@Override
			public void run() {
				setDeleteParameters(url);
			}
		}.start();
	}
	
	/**
	 * Reads only the first response line as JSON: Code "-1" posts DELETEFAIL, "0" posts DELETEOK,
	 * and any other code posts nothing.
	 */
	private void setDeleteParameters(String url){
		Log.d(TAG, "set delete ,,url is " + url);
		HttpURLConnection connection = null;
		try{
			URL urlM = new URL(url);
			connection = (HttpURLConnection) urlM.openConnection();
			// A read stalled for 5000 ms throws; like bad JSON or a missing "Code" key, it is
			// caught below and no message is posted.
			connection.setReadTimeout(5000);
			connection.setRequestMethod("GET");
			connection.connect();
			BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "UTF-8"));  
			String jsonString = reader.readLine();
			reader.close();
			JSONObject jsonObj = new JSONObject(jsonString);
			// Decoding is only for the log output; the JSON object itself is used unchanged.
			Log.d(TAG, "jsonObj is : " + URLDecoder.decode(jsonObj.toString(),"UTF-8"));
			Log.d(TAG, "code is : " + jsonObj.getString("Code"));
			if(jsonObj.getString("Code").toString().equals("-1")){//有错误发生
				Log.d(TAG, "return..");
				mHandler.obtainMessage(DELETEFAIL).sendToTarget();
				return;
			}else if(jsonObj.getString("Code").equals("0")){
				mHandler.obtainMessage(DELETEOK).sendToTarget();
			}
		}catch (Exception e){
			e.printStackTrace();
		}finally{
			// The finally block releases the connection on success, early return and exception
			// alike.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
	
	private void connectDownload(String url){
		downLoadVideoAsync(url);
	}
	
	/**
	 * Despite the name this saves the photo: e.g. "a.jpg" downloads from downloadUrl + "/a.jpg"
	 * into picPath + "a.jpg".
	 */
	private void downLoadVideoAsync(String urlStr) {
		if (downLoadFileAPI == null) {
			downLoadFileAPI = new DownLoadFileAPI();
		}
		String downUrl = urlStr + "/" + fileName;
		String newFileName = picPath + fileName;
		File picDir = new File(picPath);
		Log.d(TAG, "file is : " + picDir.getName());
		Log.d(TAG, "new filename is " + newFileName);
		// The result of mkdirs is not checked; if the folder cannot be created, the download fails
		// and reaches onFailure.
		if(!picDir.exists()){
			picDir.mkdirs();
		}
		File file = new File(newFileName);
		// An existing local copy is never overwritten; the user only sees the FILEEXIST toast.
		if(file.exists()){
			mHandler.obtainMessage(FILEEXIST).sendToTarget();
		}else {
			fileDownLoadPhoto = file;
			// FileAsyncHttpResponseHandler writes the response body into file, and DownLoadFileAPI
			// runs the request.
			downLoadFileAPI.downLoadFile(downUrl, this, new FileAsyncHttpResponseHandler(file) {
				@Override
				public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
					Log.d(TAG," ---onFailure---throwable:" + throwable.getMessage());
					// Removing the partial file keeps the exists check above from blocking a later
					// retry.
					file.delete();
					Toast.makeText(mContext, R.string.save_fail, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, File file) {
					Slog.i(TAG,"zc ---onSuccess---file.length:" + file.length());
					Toast.makeText(mContext, R.string.save_success, Toast.LENGTH_SHORT).show();
					// Tells listeners that a new local photo has arrived.
					notifyLocalFile();
				}

				@Override
				public void onProgress(int bytesWritten, int totalSize) {
					super.onProgress(bytesWritten, totalSize);
					Log.d(TAG," ---onProgress---bytesWritten\uff1a" + bytesWritten);
					Log.d(TAG," ---onProgress---totalSize\uff1a" + totalSize);
				}
			});
		}
	}
	
	private void notifyLocalFile() {
		Intent intent = new Intent(ADDPOHTOACTION);
		sendBroadcast(intent);
	}
	

	@Override
	public boolean onLongClick(View v) {
		showEditWindow();
		return false;
	}
	
}
