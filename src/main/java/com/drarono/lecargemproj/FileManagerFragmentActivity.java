/*
 * Shows three video lists (local, recorder and cloud) as fragments stacked in one container, and
 * lets the user mark and delete local or recorder files. A single click listener handles tab
 * switching and a selection mode. The deleteLocal and deleteRecorder flags track that mode and
 * decide which of the delete, cancel and confirm controls are visible. Local files are removed on
 * the main thread; a background thread then waits and posts DELETELOCAL so the handler rebuilds
 * all fragments. Recorder files are removed one HTTP request at a time: each successful reply
 * posts DELETERECORDER, and the handler sends the next name from deleteNames until the list is
 * empty.
 */
package com.drarono.lecargemproj;

import com.drarono.lecargemproj.constants.RecorderConfig;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drarono.lecargemproj.adapter.GridAdapter;
import com.drarono.lecargemproj.adapter.LocalFileAdapter;
import com.drarono.lecargemproj.adapter.LocalGridAdapter;
import com.drarono.lecargemproj.adapter.RecorderVideosAdapter;
import com.drarono.lecargemproj.constants.FileConfig;
import com.drarono.lecargemproj.datastructure.RecorderVideo;
import com.drarono.lecargemproj.datastructure.localdata.LocalFileData;
import com.drarono.lecargemproj.fragment.CloudFragment;
import com.drarono.lecargemproj.fragment.LocalVideoFragment;
import com.drarono.lecargemproj.fragment.RecorderFragment;
import com.drarono.lecargemproj.tools.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 文件管理功能:
 * 显示本地、记录仪和云端的视频
 * 其中本地和记录仪上的文件可以进行删除处理
 */
public class FileManagerFragmentActivity extends FragmentActivity {
	
	private static final String TAG = "FileManagerFragment";
	
	/**
	 * 启动页面首先加载本地视频
	 */
	private TextView local;
	/**
	 * 加载Recorder视频
	 */
	private TextView recorder;
	/**
	 * 加载云端的视频
	 */
	private TextView cloud;
	/**
	 * 删除按钮
	 */
	private ImageView deleteBtn;
	/**
	 *  functon_delete的显示
	 */
	private RelativeLayout mFunc;

	/**
	 * 返回按钮
	 */
	private ImageView mBackImage;
	/**
	 * 取消按钮和批量删除按钮
	 */
	private TextView unDeleteBtn;
	/**
	 * Opens the delete confirmation dialog; it is shown only while the current tab is in selection
	 * mode.
	 */
	private Button fullDelete;
	/**
	 * Set in initFragments and reused by switchContent, so switchContent must not run before
	 * onCreate has called initFragments.
	 */
	private FragmentManager mFragMgr;
	/**
	 * 显示黑匣子视频
	 */
	private RecorderFragment mRecorderFrg;
	/**
	 * 显示本地视频
	 */
	private LocalVideoFragment mLocalVideoFrg;
	/**
	 * 显示云端视频
	 */
	private CloudFragment mCloudFrg;
	/**
	 * 当前的展示Fragment
	 */
	private Fragment mCurrentFrg;
	/**
	 * 进度条
	 */
	private ProgressDialog proDialog;

	/**
	 * 本地删除完成
	 */
	private final int DELETELOCAL = 8888;
	/**
	 * 记录仪文件删除成功
	 */
	private final int DELETERECORDER = 9999;
	/**
	 * 删除失败
	 */
	private final int FAILCODE = 10000;
	/**
	 * 删除临时存放list变量
	 */
	private List<String> deleteNames;
	/**
	 * 删除Recorder 服务
	 */
	private String deleteUrl = "http://" + RecorderConfig.IP + ":8888/File/Delete/";
	/**
	 * 删除本地文件
	 */
	private boolean deleteLocal;
	/**
	 * 删除Recorder文件
	 */
	private boolean deleteRecorder;
	
	/**
	 * Chooses which fragment initFragments shows in front; DELETELOCAL sets it true right before
	 * rebuilding, so the local list stays in front after a local delete.
	 */
	private boolean isLocalFrag = true;
	
	/**
	 * 是否绑定记录仪
	 */
	private boolean hasbindRecorder;
	
	/**
	 * 是否连接到记录仪上面去
	 */
	private boolean hasLinkRecorder;
	
	/**
	 * Application context taken in onCreate and used for toasts and resources.
	 */
	private Context mContext;
	/**
	 * 哪个界面跳转过来的
	 */
	private String from;

	/**
	 * 删除图片action
	 */
	private String DELETEACTION = "com.drarono.delete.recorderphoto";
	/**
	 * Registered in onCreate and unregistered in onDestroy, so it only fires while the activity
	 * exists; a matching action is passed on to the current recorder fragment.
	 */
	private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(DELETEACTION)) {
				deletRecorderPhotoFromOuside();
			}
		}
	};

	/**
	 * Created in a field initializer, so it binds to the looper of the thread that constructs the
	 * activity, the main thread; background threads post here so all view and deleteNames changes
	 * happen on that thread.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Ends local selection mode and rebuilds all three fragments, so the local list is
			// recreated without the deleted files; the progress dialog from the confirm handler is
			// dismissed last.
			case DELETELOCAL:
				fullDelete.setVisibility(View.GONE);
				deleteBtn.setVisibility(View.VISIBLE);
				unDeleteBtn.setVisibility(View.GONE);
				isLocalFrag = true;
				deleteLocal = false;
				initFragments();
				proDialog.dismiss();
				break;
			case DELETERECORDER:
				// Drives the recorder delete chain from the end of the list: for [a, b, c] the
				// dialog sends c, the first success sends b, the second sends a, and the third
				// finds the list empty and leaves selection mode.
				if (deleteNames.size() > 0) // 删除还未完成
					{
					// The URL is built on this thread before the entry is removed, so removing it
					// right after is fine even though the request runs on another thread.
					deleteRecorderFile(deleteNames.get(deleteNames.size() - 1));
					deleteNames.remove(deleteNames.size() - 1);
				} else {
					fullDelete.setVisibility(View.GONE);
					deleteBtn.setVisibility(View.VISIBLE);
					unDeleteBtn.setVisibility(View.GONE);
					// Unlike DELETELOCAL, the fragments are not rebuilt here; only the existing
					// recorder fragment is updated.
					isLocalFrag = false;
					deleteRecorder = false;
					mRecorderFrg.setSmallControl(false);
					mRecorderFrg.performClickInfo();
					proDialog.dismiss();
				}
				break;
			// A failure stops the chain: names still in deleteNames are not sent, and the
			// selection mode flags stay set.
			case FAILCODE:
				Toast.makeText(getApplicationContext(), "删除失败",
						Toast.LENGTH_SHORT).show();
				proDialog.dismiss();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_filemanagerfragment);
		mContext = getApplicationContext();
		from = getIntent().getStringExtra("from");
		Log.d(TAG,"from is : "+from);
		// The bind and connection states are copied once here; delete_select and
		// getLinkRecorderStatus use these copies, while the recorder tab reads
		// MainActivity.isBindRecorder live.
		hasbindRecorder = MainActivity.isBindRecorder;
		Log.d(TAG,"has bind recorder is : "+hasbindRecorder);
		hasLinkRecorder = MainActivity.isConnetRecorder;
		Log.d(TAG,"has link recorder is : "+hasLinkRecorder);
		// Runs before findViews and initFragments, so the directory exists by the time the
		// fragments are created.
		localDirPrepare();
		findViews();
		initFragments();

		// Registered after initFragments, so mRecorderFrg is already set when the first broadcast
		// arrives.
		IntentFilter delFilter = new IntentFilter();
		delFilter.addAction(DELETEACTION);
		registerReceiver(deleteReceiver, delFilter);
	}
	
	@Override
	public void onBackPressed() {
		// initFragments pushes back stack entries, so the default handling alone would only pop
		// one; finish closes the activity either way.
		super.onBackPressed();
		Log.d(TAG, "onBackPressed...");
		finish();
	}
	
	/**
	 * 创建完整路径目录
	 */
	private void localDirPrepare() {
		// Creation is skipped when the directory already exists.
		if (!FileUtil.isDirExists(FileConfig.StorageDir.SD_PIC_ROOT_PATH)) {
			FileUtil.createDirs(FileConfig.StorageDir.SD_PIC_ROOT_PATH);
		}
	}
	/**
	 * 初始化加载Fragment
	 */
	private void initFragments() {
		// Every call makes new fragment instances and adds them again to the same container;
		// earlier fragments under the same tags are removed first, and each rebuild pushes one
		// more back stack entry.
		mLocalVideoFrg = new LocalVideoFragment();
		mRecorderFrg = new RecorderFragment();
		mCloudFrg = new CloudFragment();
		mFragMgr = getSupportFragmentManager();
		FragmentTransaction ft = mFragMgr.beginTransaction();
		for (String tag : new String[] { RecorderFragment.class.getSimpleName(),
				LocalVideoFragment.class.getSimpleName(), CloudFragment.class.getSimpleName() }) {
			Fragment old = mFragMgr.findFragmentByTag(tag);
			if (old != null) {
				ft.remove(old);
			}
		}
		// All three fragments are added in this transaction, so later tab switches in
		// switchContent take the show path rather than adding again.
		ft.add(R.id.filemanager_fragment_container, mRecorderFrg,
				RecorderFragment.class.getSimpleName());
		ft.add(R.id.filemanager_fragment_container, mLocalVideoFrg,
				LocalVideoFragment.class.getSimpleName());
		ft.add(R.id.filemanager_fragment_container, mCloudFrg,
				CloudFragment.class.getSimpleName());
		// commitAllowingStateLoss lets the rebuild run from the handler even after state has been
		// saved, at the cost of this transaction not being restored with the activity.
		if (isLocalFrag) {
			ft.hide(mRecorderFrg);
			ft.hide(mCloudFrg);
			ft.show(mLocalVideoFrg);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			mCurrentFrg = mLocalVideoFrg;
		} else {
			ft.hide(mLocalVideoFrg);
			ft.hide(mCloudFrg);
			ft.show(mRecorderFrg);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
			mCurrentFrg = mRecorderFrg;
		}
	}
	
	/**
	 * Fragment之间切换
	 * @param to
	 */
	public void switchContent(Fragment to) {
		Log.d(TAG, "switchContent " + to.getTag());
		// Clicking the tab that is already shown does nothing.
		if (mCurrentFrg != to) {
			FragmentTransaction transaction = mFragMgr.beginTransaction();
			Log.d(TAG,"to is added : "+to.isAdded());
			// Adds a fragment not yet in the container; after initFragments all three are added,
			// so the show branch is the usual one.
			if (!to.isAdded()) {
				transaction.hide(mCurrentFrg)
						.add(R.id.filemanager_fragment_container,to).commitAllowingStateLoss();
			} else {
				transaction.hide(mCurrentFrg).show(to).commitAllowingStateLoss();
			}
			mCurrentFrg = to;
		}
	}
	
	/**
	 * @category 关联实例
	 */
	private void findViews() {
		recorder = (TextView) findViewById(R.id.my_recorder);
		local = (TextView) findViewById(R.id.my_local_file);
		cloud = (TextView) findViewById(R.id.my_up);
		mBackImage = (ImageView) findViewById(R.id.filemanger_back);
		deleteBtn = (ImageView) findViewById(R.id.delete_select);
		unDeleteBtn = (TextView) findViewById(R.id.un_delete);
		mFunc = (RelativeLayout) findViewById(R.id.function_delete);
		fullDelete = (Button) findViewById(R.id.delete_info_btn);

		// All seven views share one listener, which dispatches on the view id.
		local.setOnClickListener(Listener);
		recorder.setOnClickListener(Listener);
		cloud.setOnClickListener(Listener);
		mBackImage.setOnClickListener(Listener);
		deleteBtn.setOnClickListener(Listener);
		unDeleteBtn.setOnClickListener(Listener);
		fullDelete.setOnClickListener(Listener);
	}
	
	private View.OnClickListener Listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Restores the local selection controls if deleteLocal is still set; for example,
			// after marking files, switching to cloud and back shows the confirm and cancel
			// controls again.
			case R.id.my_local_file:
				mFunc.setVisibility(View.VISIBLE);
				Log.d(TAG,"deleteLocal is : "+deleteLocal);
				if (deleteLocal) { // 视频文件删除状态中
					deleteBtn.setVisibility(View.GONE);
					unDeleteBtn.setVisibility(View.VISIBLE);
					fullDelete.setVisibility(View.VISIBLE);
				} else if(deleteRecorder){
					deleteBtn.setVisibility(View.VISIBLE);
					fullDelete.setVisibility(View.GONE);
					unDeleteBtn.setVisibility(View.GONE);
				}else {
					deleteBtn.setVisibility(View.VISIBLE);
					fullDelete.setVisibility(View.GONE);
				}
				local.setTextColor(getResources().getColor(
						R.color.comment_typ_color));
				recorder.setTextColor(getResources().getColor(
						R.color.item_color));
				cloud.setTextColor(getResources().getColor(R.color.item_color));
				switchContent(mLocalVideoFrg);
				break;
			case R.id.my_recorder:
				Log.d(TAG,"isBind recorder is : "+MainActivity.isBindRecorder);
				// Reads the bind state live, whereas delete_select uses the hasbindRecorder copy
				// from onCreate.
				if (MainActivity.isBindRecorder) {
					mFunc.setVisibility(View.VISIBLE);
					Log.d(TAG,"deleteRecorder is  :"+deleteRecorder);
					if (deleteRecorder) { // 视频文件删除状态中
						deleteBtn.setVisibility(View.GONE);
						unDeleteBtn.setVisibility(View.VISIBLE);
						fullDelete.setVisibility(View.VISIBLE);
					} else if(deleteLocal){
						deleteBtn.setVisibility(View.VISIBLE);
						fullDelete.setVisibility(View.GONE);
						unDeleteBtn.setVisibility(View.GONE);
					} else {
						deleteBtn.setVisibility(View.VISIBLE);
						fullDelete.setVisibility(View.GONE);
					}
				} else {
					// An unbound recorder tab hides the delete row; if local selection was on, the
					// normal controls are restored for when the row is shown again.
					mFunc.setVisibility(View.INVISIBLE);
					if (deleteLocal) { // 视频文件删除状态中
						deleteBtn.setVisibility(View.VISIBLE);
						fullDelete.setVisibility(View.GONE);
						unDeleteBtn.setVisibility(View.GONE);
					}
				}

				local.setTextColor(getResources()
						.getColor(R.color.item_color));
				recorder.setTextColor(getResources().getColor(
						R.color.comment_typ_color));
				cloud.setTextColor(getResources().getColor(R.color.item_color));
				switchContent(mRecorderFrg);
				break;
			case R.id.my_up:
				// The cloud tab has no delete controls; the mode flags are left as they are, so
				// the local or recorder tab can restore its selection mode later.
				mFunc.setVisibility(View.INVISIBLE);
				recorder.setTextColor(getResources().getColor(
						R.color.item_color));
				local.setTextColor(getResources()
						.getColor(R.color.item_color));
				cloud.setTextColor(getResources().getColor(
						R.color.comment_typ_color));
				switchContent(mCloudFrg);
				if (fullDelete.getVisibility() == View.VISIBLE) {
					fullDelete.setVisibility(View.GONE);
				}
				break;
			case R.id.filemanger_back:
				// The broadcast is sent only when the activity was started with this from value,
				// compared ignoring case.
				if(from.equalsIgnoreCase("VideoRecorder1")){
					Intent intent = new Intent();
					intent.setAction("com.drarono.init.topwindow");
					sendBroadcast(intent);
				}
				finish();
				break;
			case R.id.delete_select: // 进入删除选择状态
				// Uses the bind state cached in onCreate; on the recorder tab without a bound
				// recorder, selection mode is refused with a toast.
				if (!hasbindRecorder&&mCurrentFrg instanceof RecorderFragment) {
					Toast.makeText(mContext, getResources().getString(R.string.unbind_undo), Toast.LENGTH_SHORT).show();
				} else {
				deleteBtn.setVisibility(View.GONE);
				unDeleteBtn.setVisibility(View.VISIBLE);
				fullDelete.setVisibility(View.VISIBLE);
				// The cloud fragment matches neither branch, so no mode flag is set for it.
				if (mCurrentFrg instanceof LocalVideoFragment) {
					((LocalVideoFragment) mCurrentFrg).setSmallControl(true);
					deleteLocal = true;
				} else if (mCurrentFrg instanceof RecorderFragment) {
					((RecorderFragment) mCurrentFrg).setSmallControl(true);
					deleteRecorder = true;
				}
			}
				break;
			// Leaves selection mode only for the tab currently shown; the other tab's flag is
			// kept.
			case R.id.un_delete: // 不删除
				deleteBtn.setVisibility(View.VISIBLE);
				unDeleteBtn.setVisibility(View.GONE);
				fullDelete.setVisibility(View.GONE);
				if (mCurrentFrg instanceof LocalVideoFragment) {
					((LocalVideoFragment) mCurrentFrg).setSmallControl(false);
					deleteLocal = false;
				} else if (mCurrentFrg instanceof RecorderFragment) {
					((RecorderFragment) mCurrentFrg).setSmallControl(false);
					deleteRecorder = false;
				}
				break;
			case R.id.delete_info_btn: // 批量删除特定文件
				// A fresh list is made for each confirmation, so names left over from a failed
				// recorder chain are dropped.
				deleteNames = new ArrayList<String>();
				createDeleteDialog();
				break;
			}
		}
	};
	
	/**
	 * 当本地和记录仪都会存在删除操作,因此采取以下操作:
	 * 选择文件记录到list中
	 * 遍历list中的文件一个一个删除,删除完成之后再刷新界面
	 */
	private void createDeleteDialog(){
		// The positive button only dismisses the dialog; the deletion runs from the negative
		// button.
		Dialog alertDialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.delete_files))
                .setPositiveButton("取消",new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
            	dialog.dismiss();
            }
        })
        .setNegativeButton("确定",new DialogInterface.OnClickListener() {  
            @Override  
            public void onClick(DialogInterface dialog, int which) {  
            	dialog.dismiss();
            	if (mCurrentFrg instanceof LocalVideoFragment) { // true 执行删除任务
					LocalFileAdapter mlocalAdapter = ((LocalVideoFragment) mCurrentFrg)
							.getLocalAdapter();
					List<LocalGridAdapter> mGridAdpaters = mlocalAdapter
							.getmGridAdapers();
					// deleteFlags is indexed like the grid's list, so flag j selects entry j of
					// localList; local entries are collected by full path.
					for (int i = 0; i < mGridAdpaters.size(); i++) {
						List<LocalFileData> localList = mGridAdpaters.get(i).getGridList(); 
						boolean[] deleteFlags = mGridAdpaters.get(i).getDeleteFlags();
						for (int j = 0; j < deleteFlags.length; j++) {
							if (deleteFlags[j]) {  // 记录选择文件
								deleteNames.add(localList.get(j).getFilePath());
							}
						}
					}
					
					Log.d(TAG,"delete name size is : "+deleteNames.size());
					// With nothing selected only a toast is shown, and selection mode stays on.
					if (deleteNames.size() == 0) {
						Toast.makeText(mContext, getResources().getString(R.string.delete_select), Toast.LENGTH_SHORT).show();
					}else{  // 执行删除操作
						// Files are deleted on the main thread before the progress dialog appears;
						// a path that does not exist is skipped by deleteLocalFile.
						for (int i = 0; i < deleteNames.size(); i++) {
							Log.d(TAG, "delete " + i + " name is : " + deleteNames.get(i));
							deleteLocalFile(deleteNames.get(i));
						}
						proDialog = ProgressDialog.show(FileManagerFragmentActivity.this, "删除中", "请耐心等待");
						// The thread only waits 2000 ms before posting DELETELOCAL; the deletes
						// are already done, so the dialog stays up for about that long before the
						// rebuild.
						Thread thread = new Thread() {  
		                    @Override  
		                    public void run() {  
		                        try {  
		                            sleep(2000);
		                            mHandler.obtainMessage(DELETELOCAL).sendToTarget();  
		                        } catch (InterruptedException e) {  
		                            e.printStackTrace();  
		                            proDialog.dismiss();
		                        }  
		                    }  
		                }; 
		                 thread.start();  
					}
					
				}else if(mCurrentFrg instanceof RecorderFragment){
					RecorderVideosAdapter mRecorderAdapter = 
						((RecorderFragment)mCurrentFrg).getmAdatper();
					List<GridAdapter> mGridAdapter = 
						mRecorderAdapter.getmGridAdapers();
					for (int i = 0; i < mGridAdapter.size(); i++) {
						mGridAdapter.get(i).cancelAllTasks();
						List<RecorderVideo> mVideos = mGridAdapter.get(i).getVideos();
						boolean[] deleteFlags = mGridAdapter.get(i).getDeleteStats();
						// Recorder entries are collected by name only, since each becomes the last
						// path segment of deleteUrl.
						for (int j = 0; j < deleteFlags.length; j++) {
							if (deleteFlags[j]) {  // 记录选择文件
								deleteNames.add(mVideos.get(j).getName());
							}
						}
					}
					
					Log.d(TAG,"delete name size is : "+deleteNames.size());
					if (deleteNames.size() == 0) {
						Toast.makeText(mContext, getResources().getString(R.string.delete_select), Toast.LENGTH_SHORT).show();
					}else{  // 执行删除操作
						for (int i = 0; i < deleteNames.size(); i++) {
							Log.d(TAG, "delete " + i + " name is : " + deleteNames.get(i));
						}
						// Only the last name is sent here; the rest are sent from the handler as
						// each DELETERECORDER arrives, so only one request runs at a time.
						proDialog = ProgressDialog.show(FileManagerFragmentActivity.this, "删除中", "请耐心等待");
						deleteRecorderFile(deleteNames.get(deleteNames.size()-1));
						deleteNames.remove(deleteNames.size()-1);
					}
					
				}			
            }
        }).create();
        alertDialog.show();  
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// Unregistered before super.onDestroy, pairing with the registration in onCreate.
		unregisterReceiver(deleteReceiver);
		super.onDestroy();
	}

	/**
	 * Deletes only when the path exists; the result of delete is not reported to the caller.
	 */
	public void deleteLocalFile(String filePath) {
		File delFile = new File(filePath);
		if (delFile.exists()) {
			delFile.delete();
		}
	}

	/**
	 * Network I/O is not allowed on Android's main thread, so the request runs on a new thread;
	 * the URL is built on the calling thread.
	 */
	private void deleteRecorderFile(String fileName) {
		Log.d(TAG, "delete recorder file : " + fileName);
		final String url = deleteUrl + fileName;
		new Thread() {
			@Override
			public void run() {
				setDeleteParameters(url);
			};
		}.start();

	}

	/**
	 * Runs on a background thread and reports back only through mHandler. Only the first line of
	 * the reply is read and parsed as JSON. A Code of "-1" posts FAILCODE and "0" posts
	 * DELETERECORDER, so a reply with Code 0 moves the chain to the next name.
	 */
	private void setDeleteParameters(String url) {
		HttpURLConnection connection = null;
		Log.d(TAG, "set delete ,,url is " + url);
		try {
			URL urlM = new URL(url);
			connection = (HttpURLConnection) urlM.openConnection();
			// Only the read timeout is set: 5000 ms of waiting for reply data.
			connection.setReadTimeout(5000);
			connection.setRequestMethod("GET");
			connection.connect();

			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			String jsonString = null;
			jsonString = reader.readLine();
			reader.close();

			JSONObject jsonObj = new JSONObject(jsonString);
			Log.d(TAG, "jsonObj is : "
					+ URLDecoder.decode(jsonObj.toString(), "UTF-8"));
			Log.d(TAG, "code is : " + jsonObj.getString("Code"));
			if (jsonObj.getString("Code").toString().equals("-1")) {
				Log.d(TAG, "return..");
				mHandler.obtainMessage(FAILCODE).sendToTarget();
				return;
			}

			if (jsonObj.getString("Code").equals("0")) {
				mHandler.obtainMessage(DELETERECORDER).sendToTarget();
			}
		} catch (Exception e) {
			e.printStackTrace();
			// 请求失败时关闭进度条
			mHandler.obtainMessage(FAILCODE).sendToTarget();
		} finally {
			// Disconnect runs on every path, including the early return on Code -1.
			if (connection != null) {
				connection.disconnect();
			}
		}

	}

	/**
	 * Returns the connection state copied in onCreate, not the current MainActivity value.
	 */
	public boolean getLinkRecorderStatus() {
		return hasLinkRecorder;
	}
	
	/**
	 * 直接删除黑匣子上面的图片,然后再执行一次获取黑匣子图片数据的操作
	 */
	public void deletRecorderPhotoFromOuside(){
		// Acts on the recorder fragment created by the latest initFragments call.
		mRecorderFrg.performClickInfo();
	}
}
