/*
 * Shows the user's cloud pictures in a list, grouped under a name parsed from each picture's
 * title. When the activity is created with a network, it sets up the loader, requests the list if
 * the user is logged in, and registers two receivers. A login broadcast with status 0 or a delete
 * broadcast sends the request again. Each reply is grouped by initListData and passed to the
 * adapter, and the receivers are unregistered in onDestroy.
 */
package com.drarono.lecargemproj.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.DraroNoApplication;
import com.drarono.lecargemproj.adapter.CloudAdapter;
import com.drarono.lecargemproj.datastructure.CloudDate;
import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.mode.LeCarModelLoader;
import com.drarono.lecargemproj.result.CloudPic;
import com.drarono.lecargemproj.tools.FileUtil;
import com.drarono.lecargemproj.tools.ParametersUtil;
import com.drarono.lecargemproj.tools.UserStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *  云端图片Fragment
 */
public class CloudFragment extends Fragment{
	public static final String TAG = "CloudFragment";
	private CloudAdapter mCloadAdapter;
	private List<CloudDate> mList;
	private LeCarModelLoader loader;
	private TextView mHintText;
	private RelativeLayout mNoNet;
	private ListView mListView;
	/**
	 * The same string is used to register the delete receiver and to check the incoming action, so
	 * senders must broadcast exactly this action.
	 */
	private String DELETEACTION = "com.drarono.delete.photo";
	/**
	 * Set only on the network path that registers both receivers, so onDestroy never unregisters
	 * receivers that were not registered, which Android rejects with an exception.
	 */
	private boolean hasRegister;

	private BroadcastReceiver loginSuccess = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing extra defaults to 1, so only an explicit status of 0 triggers a new
			// request.
			int login_status = intent.getIntExtra("LoginStatus", 1);
			switch (login_status) {
			case 0:
				request();
				break;
			default:
				break;
			}
		}
	};
	
	private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(DELETEACTION))
				request();
		}
	};

	/**
	 * Groups pictures by parsed name in descending name order. For example, titles parsing to "b",
	 * "a", "b" give distinct names ["b","a"], which sort to ["a","b"]; the reverse walk then adds
	 * group "b" with two pictures, then group "a" with one.
	 */
	protected void initListData(List<CloudPic> outList) {
		Log.d(TAG, "origini list size is : " + outList.size());

		// An empty reply shows the hint panel instead of the list, and the adapter is not
		// refreshed.
		if (outList.size() == 0) {
			mHintText.setText(getResources().getString(R.string.no_cloud_data));
			mNoNet.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
      String[] str;
		  str = new String[outList.size()];
			for (int i = 0; i < outList.size(); i++){
				Log.d(TAG,"title " + i + " is : " + outList.get(i).getTitle() );
					str[i] = FileUtil.parsFileNameString(outList.get(i).getTitle());
			 }
			List<String> list = new ArrayList<String>();
			for (int i = 0; i < str.length; i++) {
				// Keeps only the first occurrence of each parsed name, so each group is created
				// once.
				if (!list.contains(str[i])) {
					list.add(str[i]);
				}
			}
			
			Log.d(TAG, "different name size is : " + list.size());

			Collections.sort(list);
			
			for (int i = 0; i < list.size(); i++)
				Log.d(TAG, "after sort list " + i + " is : " + list.get(i));
			
			mList = new ArrayList<CloudDate>(); 
		  // Walking the ascending list backwards puts the greatest name first.
		  for(int i = list.size()-1;i>=0;i--){
		  	String addName = list.get(i);
		  	Log.d(TAG,"add name " + i + " is : " + addName);
		  	CloudDate newData = new CloudDate();
		  	newData.setUpTime(addName);
		  	List<CloudPic> aList =  new ArrayList<CloudPic>();
		  	// Each title is parsed again here, so a picture joins the group whose name matches its
		  	// parsed title.
		  	for(int j = 0 ;j< outList.size();j++){
		  		String tempName = FileUtil.parsFileNameString(outList.get(j).getTitle());
		  		if(tempName.equals(addName)){
		  			aList.add(outList.get(j));		  			
		  		}
		  	}
    		newData.setFiles(aList);
    		Log.d(TAG," size is :" + aList.size());
    		mList.add(newData);
		  }
		  mCloadAdapter.refreshDate(mList); 
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Network is checked only here. Without it the loader stays null and no receiver is
		// registered.
		if(DraroNoApplication.isHasNetwork()){
			loader = LeCarModelLoader.getInstance(getActivity());
			// The first request goes out before the receivers are registered.
			if (UserStatus.ISLOGIN) 
				request();
			
      Log.d(TAG, "onActivityCreated ,reginster ...");
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("bitauto.intent.action.LOGIN_SUCCESS");
      getActivity().registerReceiver(loginSuccess, intentFilter);
      
      IntentFilter delFilter = new IntentFilter();
      delFilter.addAction(DELETEACTION);
      getActivity().registerReceiver(deleteReceiver, delFilter);
      hasRegister = true;
    }
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.fragment_cloud_pic, container,
				false);
		initView(view);
		return view;
	}

	private void initView(View view) {
		mNoNet = (RelativeLayout) view.findViewById(R.id.not_network);
		mHintText = (TextView) view.findViewById(R.id.second_text);
		mListView = (ListView) view.findViewById(R.id.cloud_listView);
		// The adapter exists only when there is network, and initListData depends on it when
		// refreshing.
		if(DraroNoApplication.isHasNetwork()){
			mCloadAdapter = new CloudAdapter(getActivity());
			mListView.setAdapter(mCloadAdapter);
		}else{
			mNoNet.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Sends the user info parameters, and the reply goes to MyResponseListener on success.
	 */
	private void request() {
		loader.addRequest(CloudPic.class,
				"http://api.carapp.example/ImageService.svc/GetImageByCondition",
				ParametersUtil.getUserInfo(), new MyResponseListener());
	}
	

	private final class MyResponseListener implements
			JsonModelRequest.ResponseListener<CloudPic> {
		@Override
		public void onResponse(String uri, List<CloudPic> data) {
			// The screen may have been left before the reply came.
			if (!isAdded())
				return;
			initListData(data);
		}

		@Override
		public void onErrorResponse() {
		}
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(hasRegister){
		getActivity().unregisterReceiver(loginSuccess);
		getActivity().unregisterReceiver(deleteReceiver);
		}
	}
}
