/*
 * Lists the locally stored recordings and photos in a ListView, grouped into one LocalRecorder per
 * date string with the newest group first. After the activity exists, initData scans the video and
 * picture storage roots on a background thread, groups the results and posts them to
 * dataLoadHandler. The handler then shows either the list or a "no content" layout. A broadcast
 * with the ADDACTION action starts the same full reload. The views and adapter come from
 * onCreateView, before any load result or setSmallControl call uses them, and the receiver
 * registered in onActivityCreated is unregistered in onDestroy.
 */
package com.drarono.lecargemproj.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.adapter.LocalFileAdapter;
import com.drarono.lecargemproj.constants.FileConfig;
import com.drarono.lecargemproj.datastructure.localdata.LocalFileData;
import com.drarono.lecargemproj.datastructure.localdata.LocalPicInfo;
import com.drarono.lecargemproj.datastructure.localdata.LocalRecorder;
import com.drarono.lecargemproj.datastructure.localdata.LocalVideoInfo;
import com.drarono.lecargemproj.tools.FileUtil;
import com.drarono.lecargemproj.tools.Slog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LocalVideoFragment extends Fragment{
    public static final String TAG = "LocalVideoFragment";

    private ListView mListview;
    private LocalFileAdapter mAdapter;
    private RelativeLayout noInfoLayout;
    /**
     * Grouped result of the latest load, newest date first; each load builds a new list here and
     * getList exposes it.
     */
    private List<LocalRecorder> mList;

    /**
     * Scratch lists shared by loadLocalVideo and loadLocalPic; they are written only inside the
     * loadLock block.
     */
    private ArrayList<LocalVideoInfo> listVideo;
    private ArrayList<LocalPicInfo> listPhoto;
    /**
     * Action that makes the fragment reload everything; the receiver's filter contains only this
     * action.
     */
    private String ADDACTION = "com.drarono.add.newphoto";
    /**
     * Serializes load threads, since each broadcast starts a new thread and every thread writes
     * the same listVideo and listPhoto fields.
     */
    private final Object loadLock = new Object();

    /**
     * mAdapter is null until onCreateView has run initView, so calling this earlier throws
     * NullPointerException.
     */
    public void setSmallControl(boolean value){
        mAdapter.setControl(value);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d(TAG,"onCreateView...");
        View view = inflater.inflate(R.layout.fragment_localvideo,container,false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the list, placeholder and adapter that the FINISH message
        // touches already exist.
        initData();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ADDACTION);
        // Registered on the activity, so onDestroy must unregister it from the same activity.
        getActivity().registerReceiver(addPhotoReceiver, intentFilter);
    }

    private void initData(){

        // File scanning and metadata reads happen off the main thread; results reach the UI only
        // through dataLoadHandler messages.
        new Thread(){
            @Override
            public void run() {
                super.run();
                synchronized (loadLock) {
                listVideo = new ArrayList<LocalVideoInfo>();
                listPhoto = new ArrayList<LocalPicInfo>();
                // 任务开始消息
                Message msgStart = dataLoadHandler.obtainMessage(HANDLE_MSG.START);
                msgStart.sendToTarget();

                try {
                    // loadLocalVideo puts .jpg files found under the video root into listPhoto,
                    // and loadLocalPic appends the picture root files to that same list, so
                    // picList holds photos from both roots.
                    ArrayList<LocalVideoInfo> videoList = loadLocalVideo();
                    Log.d(TAG,"videoList size is : "+videoList.size());
                    ArrayList<LocalPicInfo> picList = loadLocalPic();
                    Log.d(TAG,"picList size is ; "+picList.size());
                    ArrayList<LocalFileData> dataList = new ArrayList<LocalFileData>();
                    dataList.addAll(videoList);
                    dataList.addAll(picList);

                    // Each entry's getDate string is the grouping key; entries with equal strings
                    // land in the same group.
                    String[] dateNames = new String[dataList.size()];
                    for(int i=0;i<dataList.size();i++){
                        dateNames[i] = dataList.get(i).getDate();
                    }

                    // Keeps the first occurrence of each date; contains is a linear scan, so this
                    // step is quadratic in the number of files.
                    List<String> list = new ArrayList<>();
                    for (int i=0;i<dateNames.length;i++){
                        if (!list.contains(dateNames[i])){
                            list.add(dateNames[i]);
                        }
                    }
                    Log.d(TAG,"different name size is : "+list.size());
                    // Sorts in natural String order, and the loop below walks it backwards so the
                    // greatest date string comes first. Example: dates d1, d2, d1 give list [d1,
                    // d2], and mList becomes [d2 with one file, d1 with two files].
                    Collections.sort(list);
                    for (int i = 0;i<list.size();i++) {
                        Log.d(TAG,"list "+i+" is : "+list.get(i));
                    }
                    mList = new ArrayList<LocalRecorder>();

                    for (int i=list.size()-1;i>=0;i--){
                        String addName = list.get(i);
                        Log.d(TAG,"add name is : "+addName);
                        LocalRecorder recorderData = new LocalRecorder();
                        recorderData.setDayTime(addName);

                        // Inside a group, files keep their dataList order, so videos come before
                        // photos.
                        List<LocalFileData> mListA = new ArrayList<LocalFileData>();
                        for(int j = 0;j<dataList.size();j++){
                            String tempName = dataList.get(j).getDate();
                            if (tempName.equals(addName)){
                                mListA.add(dataList.get(j));
                            }
                        }
                        recorderData.setFiles(mListA);
                        Log.d(TAG," size is :"+ mListA.size());
                        mList.add(recorderData);
                    }
                    // mList itself is the payload; the handler reads it back as msg.obj.
                    Message msgFinish = dataLoadHandler.obtainMessage(HANDLE_MSG.FINISH,mList);
                    msgFinish.sendToTarget();
                } catch (Exception e) {
                    e.printStackTrace();
                    Message msgError = dataLoadHandler.obtainMessage(HANDLE_MSG.ERROR,e);
                    msgError.sendToTarget();
                }
                }
            }
        }.start();
    }

    /**
     * Splits files under the video root by name: a name ending in ".jpg" (case-sensitive) becomes
     * a LocalPicInfo, and anything else is treated as a video.
     */
    private ArrayList<LocalVideoInfo> loadLocalVideo() throws Exception{
        String VIDEO_ROOT_PATH = FileConfig.StorageDir.SD_VIDEO_ROOT_PATH;
        File root = new File(VIDEO_ROOT_PATH);
        ArrayList<File> files = new ArrayList<File>();
        FileUtil.getAllFiles(root, files);

        // One retriever serves every video in the loop and is released after it.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        listVideo.clear();
        listPhoto.clear();
        for(File file : files) {
            Log.d(TAG,"file.getName() is : "+file.getName());
            if(file.getName().endsWith(".jpg")){
                Log.d(TAG,"video path photo to photolist...");
                LocalPicInfo each = new LocalPicInfo();
                each.setFilePath(file.getAbsolutePath());
                each.setDate(FileUtil.parsFileNameDate(file));
                each.setStartTime(FileUtil.parsFileStartTime(file));
                listPhoto.add(each);
            }else {
                LocalVideoInfo each = new LocalVideoInfo();
                String filePath = file.getAbsolutePath();
                each.setFilePath(filePath);
                each.setDate(FileUtil.parsFileNameDate(file));
                each.setStartTime(FileUtil.parsFileStartTime(file));

                retriever.setDataSource(filePath);
                String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                Log.d(TAG,"duration " + duration);
                // A missing or empty duration leaves the video's duration unset instead of failing
                // the load.
                if(!TextUtils.isEmpty(duration)) {
                    Long longDuration = Long.parseLong(duration);
                    each.setDuration(longDuration);
                }

                listVideo.add(each);
            }
        }
        retriever.release();

        return listVideo;
    }

    /**
     * Appends to listPhoto without clearing it, so the returned list also contains the .jpg files
     * that loadLocalVideo put there.
     */
    private ArrayList<LocalPicInfo> loadLocalPic() throws Exception{
        String PIC_ROOT_PATH = FileConfig.StorageDir.SD_PIC_ROOT_PATH;
        File root = new File(PIC_ROOT_PATH);
        ArrayList<File> files = new ArrayList<File>();
        FileUtil.getAllFiles(root, files);
        LocalPicInfo each;
        for(File file : files) {
            each = new LocalPicInfo();
            each.setFilePath(file.getAbsolutePath());
            Slog.i(TAG, "ZC filePath:" + each.getFilePath());
            each.setDate(FileUtil.parsFileNameDate(file));
            each.setStartTime(FileUtil.parsFileStartTime(file));
            listPhoto.add(each);
        }
        return listPhoto;
    }

    /**
     * Message.what codes sent from the load thread to dataLoadHandler.
     */
    private interface HANDLE_MSG {
        /**
         * 任务开始消息
         */
        int START = 1;

        /**
         * 任务结束消息
         */
        int FINISH = 2;

        /**
         * 任务异常
         */
        int ERROR = 3;
    }

    /**
     * Created without a Looper argument, so it binds to the looper of the thread that constructs
     * the fragment, and its view updates run there.
     */
    private Handler dataLoadHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case HANDLE_MSG.START:
                    // Nothing changes on screen while loading.
                    break;
                case HANDLE_MSG.FINISH:
                    Log.d(TAG,"finish....");
                    // Unchecked cast matching the ArrayList that initData sends with FINISH.
                    List<LocalRecorder> data = (ArrayList<LocalRecorder>) msg.obj;
                    Log.d(TAG,"data size is "+data.size());
                    // A non-empty result goes to the adapter through refreshDate and shows the
                    // list; an empty one hides the list and shows noInfoLayout.
                    if (data.size()>0){
                        mListview.setVisibility(View.VISIBLE);
                        mAdapter.refreshDate(data);
                        noInfoLayout.setVisibility(View.GONE);
                    }else {
                        mListview.setVisibility(View.GONE);
                        noInfoLayout.setVisibility(View.VISIBLE);
                    }
                    break;
                case HANDLE_MSG.ERROR:
                    Log.d(TAG,"error...");
                    Exception e = (Exception) msg.obj;
                    e.printStackTrace();
                    // getActivity() returns null once the fragment is detached, so the toast is
                    // shown only while an activity is attached.
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(),"LoadFailed",Toast.LENGTH_LONG).show();
                    }
                    break;
            }
        }
    };

    private void initView(View view){
        mListview = (ListView) view.findViewById(R.id.local_listView);
        noInfoLayout = (RelativeLayout) view.findViewById(R.id.no_contant);
        mAdapter = new LocalFileAdapter(getActivity());
        mListview.setAdapter(mAdapter);
    }

    /**
     * Returns the adapter built in initView, which is null before onCreateView.
     */
    public LocalFileAdapter getLocalAdapter(){
        return mAdapter;
    }

    /**
     * Returns null before the first load reaches the mList assignment, and a partly filled list
     * while a load is grouping.
     */
    public List<LocalRecorder> getList(){
        return mList;
    }

    @Nullable
    @Override
    public View getView() {
        return super.getView();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onActivityCreated, so broadcasts keep starting reloads
        // until the fragment itself is destroyed, even while it is hidden.
        getActivity().unregisterReceiver(addPhotoReceiver);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    private BroadcastReceiver addPhotoReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e("MainActivity", "接收自定义动态注册广播消息");
            // Each matching broadcast starts another full rescan thread, and loadLock makes
            // overlapping rescans run one after another.
            if (intent.getAction().equals(ADDACTION)) {
                initData();
            }
        }
    };
}
