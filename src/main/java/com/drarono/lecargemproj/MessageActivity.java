/*
 * Lists the user's comment messages, loaded page by page from a web service. onCreate hands
 * mMessageList to the adapter, shows a spinner and requests page 0; MessageResponse appends each
 * page to that list, advances index and stops pulling once a page is shorter than MAX_COUNT.
 * Pulling up from the end of the list calls getMessages again with the current index. A status at
 * or below zero, an empty first page or a request error switches to the no-message view.
 */
package com.drarono.lecargemproj;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.drarono.lecargemproj.adapter.CommentMessageAdapter;
import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.mode.LeCarModelLoader;
import com.drarono.lecargemproj.result.Comment;
import com.drarono.lecargemproj.result.MessageInfo;
import com.drarono.lecargemproj.tools.ParametersUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MessageActivity extends Activity {

    private LeCarModelLoader loader;
    /**
     * Shared with the adapter from onCreate on; responses append to it and then notify the
     * adapter.
     */
    private List<MessageInfo> mMessageList = new ArrayList<MessageInfo>();
    private PullToRefreshListView mListview;
    private CommentMessageAdapter mAdapter;
    private RelativeLayout mHasView;
    private RelativeLayout mNoView;
    private TextView mShowText;
    private Context mContext;
    /**
     * Sent as PageSize; a page holding fewer items is treated as the last one.
     */
    private int MAX_COUNT = 20;
    private boolean isLast = false;
    /**
     * Zero-based page number sent as PageIndex; advanced only after a non-empty page.
     */
    private int index = 0;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        // Set before findViews, which builds the adapter with this context.
        mContext = getApplicationContext();
        findViews();
        loader = LeCarModelLoader.getInstance(this);
		// Must come after findViews, which creates mAdapter.
		mAdapter.setList(mMessageList);

        //网络请求没加载前显示dialog
        progressDialog = new ProgressDialog(this);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminateDrawable(getResources().getDrawable(R.drawable.progress_bar));
        progressDialog.setMessage(getResources().getString(R.string.loading));
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(true);
        showProgressDialog();

        getMessages();
    }
    
	public void showProgressDialog() {
		progressDialog.show();
	}

	public void dismissProgressDialog() {
		progressDialog.dismiss();
	}
    private void getMessages() {
		Map<String, Object> params = ParametersUtil.getBaseParams();
		params.put("PageIndex", index);
		params.put("PageSize", MAX_COUNT);
        loader.addRequest(
				Comment.class,
				"http://api.carvideo.example/VideoService.svc/GetVideoReplyByCondition",
				params, new MessageResponse());

    }

    /**
     * Reads only the first Comment of the response; its status decides between the list and the
     * no-message view.
     */
    private final class MessageResponse implements JsonModelRequest.ResponseListener<Comment> {
        @Override
        public void onResponse(String uri, List<Comment> data) {
        	Log.d("MessageDebug", "data is : "+data);
        	dismissProgressDialog();
            mListview.onRefreshComplete();
            // The spinner and pull indicator are cleared before this early return, so a null or
            // empty response leaves both views as they were.
            if (data == null || data.size() ==0) {
                return;
            }
            Comment r = data.get(0);
        	Log.d("MessageDebug", "comment is : "+r);
        	Log.d("MessageDebug", "r.getStatus() is : "+r.getStatus());
            if (r.getStatus() <= 0) {
            	Log.d("MessageDebug", "r.getStatus() <= 0 is true");
                mHasView.setVisibility(View.GONE);
                mNoView.setVisibility(View.VISIBLE);
            } else {
            	MessageInfo[] rd = r.getData();
            	Log.d("MessageDebug", "CommentMessage size is : "+(rd != null ? rd.length : 0));
				if (rd != null) {
					if (rd.length > 0) {
						for (MessageInfo commentMessage : rd) {
							mMessageList.add(commentMessage);
						}
						mAdapter.notifyDataSetChanged();
						index++;
						// Example: a first page of 20 gives index 1 and pulling stays on; a second
						// page of 7 gives index 2, disables pulling and toasts. A first page of 7
						// disables pulling without the toast.
						if (rd.length < MAX_COUNT) {
	                        Log.d("MessageDebug", "Last Request, message length is "+rd.length);
	                        isLast = true;
	                        mListview.setMode (PullToRefreshBase.Mode.DISABLED);
	                        if (index > 1) {
								Toast.makeText(mContext,
										R.string.data_full, Toast.LENGTH_SHORT)
										.show();
							}
						}
					} else if (rd.length == 0 && index == 0) {
						mHasView.setVisibility(View.GONE);
						mNoView.setVisibility(View.VISIBLE);
					}
				}
            }
        }

        @Override
        public void onErrorResponse() {
        	Log.d("MessageDebug", "onErrorResponse...");
        	dismissProgressDialog();
            mListview.onRefreshComplete();
            // Hides the list on any failure, even if pages were already loaded.
            mHasView.setVisibility(View.GONE);
            mNoView.setVisibility(View.VISIBLE);
        }
    }

    private void findViews() {
        mHasView =(RelativeLayout)findViewById(R.id.has_message);
        mNoView =(RelativeLayout)findViewById(R.id.no_message);
        mShowText =(TextView)findViewById(R.id.description_text_info);
        // Only the text of the no-message view changes without network; the request is still sent.
        if (!DraroNoApplication.isHasNetwork()) {
            mShowText.setText(getResources().getString(R.string.check_network));
        }
        mListview =(PullToRefreshListView)findViewById(R.id.message_list);
        mAdapter = new CommentMessageAdapter(mContext);
        mListview.setAdapter(mAdapter);
        mListview.setScrollingWhileRefreshingEnabled(false);
        // Only pulling from the end is enabled, acting as load-more; the pull-down callback below
        // is empty.
        mListview.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mListview.getLoadingLayoutProxy(false, true).setPullLabel(
				"上拉刷新");
        mListview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                getMessages();
            }
        });
    }

    /**
     * Only the back view is handled; it closes the screen.
     */
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.back:
                finish();
                break;
        }
    }
}
