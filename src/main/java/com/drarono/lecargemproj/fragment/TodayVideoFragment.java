/*
 * Shows a "today's video" screen: an auto-sliding banner of featured videos on top and a WebView
 * below that loads one of four category pages picked by tab TextViews. onCreateView fills urls and
 * initView loads the first page. onActivityCreated then calls request(), whose response stores the
 * list in mFindHeadVideos and posts DOIT so mDoHandler builds the banner and re-selects the first
 * tab. A Timer posts MSG_SLIDE every PERIOD ms to mHandler to advance the banner, and a login
 * broadcast with status 0 repeats the request. The WebView clients share the mIsReLoad flag and
 * send play links to VideoDetailActivity instead of loading them in place.
 */
package com.drarono.lecargemproj.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.VideoDetailActivity;
import com.drarono.lecargemproj.datastructure.FoundVideoInfo;
import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.mode.LeCarImageLoader;
import com.drarono.lecargemproj.mode.LeCarModelLoader;
import com.drarono.lecargemproj.tools.ParametersUtil;
import com.drarono.lecargemproj.tools.Slog;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 今日视频
 *
 */

public class TodayVideoFragment extends BaseFragment {

    private static final float VIEWPAGER_PICTURE_HEIGHT_RATE = 1.0f;
    private Context mContext;
    // 获取array的链接,顺序自上向下分别为行车宝典,最热视频,搞笑视频,车祸
    private String[] urls;
    /**
     * Latest banner list from the server, replaced on every response (including the refresh after
     * login); the slide handler and onPageSelected read sizes and titles from it.
     */
    private List<FoundVideoInfo> mFindHeadVideos;
    private ScrollView scrollView;
    // viewpager的子视图
    private View[] pagerViews;
    /**
     * One dot per banner page, indexed like pager positions; rebuilt only when the dot count
     * changes.
     */
    private ImageView[] mDotImages;
    private LeCarImageLoader leCarImageLoader;
    private MyPagerAdaper myPagerAdaper;
    private ViewPager viewPager;
    private LinearLayout mDotLinearLayout = null;
    private TextView mGalleryVideoTitle;
    private TextView lecheBao, carHot, carfabulous, carAccident;
    private final String VIDEO_LOGIN = "http://login.portal.example/authenservice/login.aspx";
    /**
     * Any URL containing this prefix is opened in VideoDetailActivity by MyWebViewClient instead
     * of in the WebView.
     */
    private final String VIDEO_PLAY = "http://video.portal.example/vplay/";
    private final String VIDEO_MINE = "http://video.portal.example/user/show";
    private final String pageName = "TodayVideo";

    public static final String TAG = "TodayVideoFragment";
    /**
     * What-code that mDoHandler handles to build the banner once data has arrived.
     */
    private final int DOIT = 1111;
    /**
     * Together with DELAY, the first auto-slide comes 5 s after scheduling and each later one 5 s
     * after that.
     */
    private final long PERIOD = 5000;
    // 任务延迟执行 的 毫秒数
    private final long DELAY = 5000;
    // 自动滑动viewpager
    private final int MSG_SLIDE = 0;

    /**
     * Receives MSG_SLIDE from the Timer thread so that ViewPager changes run on this handler's
     * thread rather than inside the TimerTask; does nothing while the list is null or empty.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SLIDE:
                    if (mFindHeadVideos == null || mFindHeadVideos.isEmpty()) {
                        break;
                    }
                    // Wraps to the start, e.g. with 4 videos and current item 3, (3 + 1) % 4 = 0
                    // returns to the first page.
                    int toItem = (viewPager.getCurrentItem() + 1) % mFindHeadVideos.size();
                    Slog.i(TAG, "ZC toItem:"+toItem);
                    viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % mFindHeadVideos.size());
                    break;
            }
        }
    };

    /**
     * Created once per view lifetime under mSlideScheduled and cancelled in onDestroyView.
     */
    private Timer mTimer;

    private TimerTask task;

    // 自动滑动任务只能安排一次
    private boolean mSlideScheduled = false;

    private LeCarModelLoader loader;

    private WebView mWebView;
    // 当前页面是否刷新
    private boolean mIsReLoad = true;
    /**
     * When non-empty at initView time, this HTML is loaded in preference to mUrl; set by setData.
     */
    protected String mDataString = "";
    /**
     * Last URL handed to setUrl or changeView; initView overwrites it with urls[0].
     */
    private String mUrl = "";
    /**
     * mResetTextView appears when a load fails and is hidden again by setUrl; mLoadingView stays
     * visible until page progress reaches 100.
     */
    public View mResetTextView, mLoadingView;

    @SuppressLint("HandlerLeak")
    private Handler mDoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DOIT:
                    // The response may arrive after the fragment has left its activity;
                    // initViewPagerData needs an activity context, so the message is dropped then.
                    if (getActivity() == null) {
                        break;
                    }
                    initViewPagerData(mFindHeadVideos);
                    // Goes through mListener's car_recorder case, which reloads urls[0] and colors
                    // that tab with item_choose, replacing the raw red set in initView.
                    lecheBao.performClick();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Maps each tab to its urls index (car_recorder 0, car_hot 1, car_fabulous 2, car_accident 3),
     * loads it and marks that tab item_choose and the other three item_color.
     */
    private View.OnClickListener mListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.car_recorder://行车宝典
                    setUrl(urls[0]);
                    lecheBao.setTextColor(TodayVideoFragment.this.getResources().getColor(R.color.item_choose));
                    carHot.setTextColor(getResources().getColor(R.color.item_color));
                    carfabulous.setTextColor(getResources().getColor(R.color.item_color));
                    carAccident.setTextColor(getResources().getColor(R.color.item_color));
                    break;
                case R.id.car_hot://最热视频
                    setUrl(urls[1]);
                    lecheBao.setTextColor(getResources().getColor(R.color.item_color));
                    carHot.setTextColor(getResources().getColor(R.color.item_choose));
                    carfabulous.setTextColor(getResources().getColor(R.color.item_color));
                    carAccident.setTextColor(getResources().getColor(R.color.item_color));
                    break;
                case R.id.car_fabulous://搞笑视频
                    lecheBao.setTextColor(getResources().getColor(R.color.item_color));
                    carHot.setTextColor(getResources().getColor(R.color.item_color));
                    carfabulous.setTextColor(getResources().getColor(R.color.item_choose));
                    carAccident.setTextColor(getResources().getColor(R.color.item_color));
                    setUrl(urls[2]);
                    break;
                case R.id.car_accident://车祸
                    lecheBao.setTextColor(getResources().getColor(R.color.item_color));
                    carHot.setTextColor(getResources().getColor(R.color.item_color));
                    carfabulous.setTextColor(getResources().getColor(R.color.item_color));
                    carAccident.setTextColor(getResources().getColor(R.color.item_choose));
                    setUrl(urls[3]);
                    break;

            }
        }
    };

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both loaders must exist before request(), which queues the call on loader and whose
        // response uses leCarImageLoader.
        loader = LeCarModelLoader.getInstance(getActivity());
        leCarImageLoader = LeCarImageLoader.getInstance(getActivity());
        request();
        // 用户登录,刷新首页
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("bitauto.intent.action.LOGIN_SUCCESS");
        // Registered here and unregistered in onDestroyView, so the pair must stay in these two
        // callbacks to remain balanced.
        getActivity().registerReceiver(loginSuccess, intentFilter);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Also stops the Timer, drops any queued slide message and clears mSlideScheduled so a
        // recreated view schedules a fresh timer.
        getActivity().unregisterReceiver(loginSuccess);
        if (mTimer != null) {
            mTimer.cancel();
        }
        mHandler.removeMessages(MSG_SLIDE);
        mSlideScheduled = false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Application context is kept for starting activities; that is why the launches below add
        // FLAG_ACTIVITY_NEW_TASK, which a non-activity context requires.
        mContext = this.getActivity().getApplicationContext();
        // Order matters: each index is tied to one tab in mListener.
        urls = new String[4];
        urls[0] = "http://video.portal.example/tag.html?tag=%E4%B9%90%E8%BD%A6%E5%AE%9D";
        urls[1] = "http://video.portal.example/cate_4.html";
        urls[2] = "http://video.portal.example/cate_5.html";
        urls[3] = "http://video.portal.example/cate_9.html";
        View view = inflater.inflate(R.layout.fragment_todayvideo, container, false);
        initView(view);
        Log.d(TAG, "onCreateView");
        return view;
    }

    private void initView(View view) {
        viewPager = (ViewPager) view.findViewById(R.id.viewpager_video_square);
        mDotLinearLayout = (LinearLayout) view.findViewById(R.id.dot_linearlayout);
        mGalleryVideoTitle = (TextView) view.findViewById(R.id.gallery_image_title);
        lecheBao = (TextView) view.findViewById(R.id.car_recorder);
        carHot = (TextView) view.findViewById(R.id.car_hot);
        carfabulous = (TextView) view.findViewById(R.id.car_fabulous);
        carAccident = (TextView) view.findViewById(R.id.car_accident);
        mWebView = (WebView) view.findViewById(R.id.todayvideo_webview);
        mResetTextView = view.findViewById(R.id.comment_refresh_layout);
        lecheBao.setOnClickListener(mListener);
        carHot.setOnClickListener(mListener);
        carfabulous.setOnClickListener(mListener);
        carAccident.setOnClickListener(mListener);
        // JavaScript is needed for the header-hiding script run in onWebViewPageFinished.
        mWebView.getSettings().setJavaScriptEnabled(true);
        // Every load fetches fresh content rather than using the WebView cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        mWebView.getSettings().setSupportZoom(false);
        mWebView.getSettings().setDefaultTextEncodingName("utf-8");
        // Wide viewport with overview mode lays the page out at its own width and zooms out to fit
        // the screen.
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        // Only screens whose density factor is not exactly 2.0 get an explicit initial scale of 1;
        // at density 2 the default scale is kept.
        if (getResources().getDisplayMetrics().density != 2) {
            mWebView.setInitialScale(1);
        }
        // Loads the first category right away and sets mUrl to urls[0].
        setUrl(urls[0]);
        lecheBao.setTextColor(0xFFFF0000);
        // Because setUrl has just set mUrl, an empty mDataString leads to a second load of urls[0]
        // here; HTML given earlier through setData takes priority instead.
        if (!mDataString.equals(""))
            mWebView.loadData(mDataString, "text/html", "utf-8");
        else if (!mUrl.equals("")) {
            mWebView.loadUrl(mUrl);
        }
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        mWebView.requestFocus();
        mLoadingView = view.findViewById(R.id.comm_loading);
        // Hidden by MyWebChromeClient when progress reaches 100.
        mLoadingView.setVisibility(View.VISIBLE);

    }

    /**
     * Builds one full-size ImageView per video, each opening its page URL through the implicit
     * action "com.drarono.scrollplay" on click, then installs a new adapter and page listener and
     * starts auto-sliding once.
     */
    private void initViewPagerData(final List<FoundVideoInfo> mList) {
        Context c = getActivity();
        c.getResources().getDisplayMetrics();
        pagerViews = new View[mList.size()];
        // 动态创建ImageView,相应添加到pagerViews中
        for (int i = 0; i < mList.size(); i++) {
            ImageView imageView = new ImageView(c);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            pagerViews[i] = imageView;
            final FoundVideoInfo video;
            video = mList.get(i);
            leCarImageLoader.loadImage(video.getImgeUrl(), imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String pageUrl = video.getPageUrl();
                    Log.d("dbg", "start activity pageurl is : " + pageUrl);
                    Intent intent = new Intent();
                    intent.setAction("com.drarono.scrollplay");
                    intent.putExtra("playpage", pageUrl);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            });
        }

        // 以下部分防止设备旋转后重复添加
        if (mDotLinearLayout.getChildCount() != mList.size()) {
            // Dots are rebuilt only when their count differs, e.g. 0 children and 4 videos builds
            // 4 dots; a later refresh that again returns 4 keeps the old dots and leaves the title
            // as it was.
            mDotLinearLayout.removeAllViews();
            mDotImages = new ImageView[mList.size()];
            for (int i = 0; i < mList.size(); i++) {
                // 动态创建dot,设置dot样式
                mDotImages[i] = new ImageView(mContext);
                mDotImages[i].setPadding(5, 5, 0, 5);
                if (i == 0) {
                    mDotImages[i].setImageResource(R.drawable.todayvideo_pic_posterpoint_focused);
                    // The first title is set in full here, while onPageSelected shortens long
                    // titles.
                    mGalleryVideoTitle.setText(mList.get(i).getTitle());
                } else {
                    mDotImages[i].setImageResource(R.drawable.todayvideo_pic_posterpoint_normal);
                }
                mDotLinearLayout.addView(mDotImages[i]);
            }
        }

        // A new adapter on each call replaces the previous one and its page views.
        myPagerAdaper = new MyPagerAdaper(pagerViews);
        viewPager.setAdapter(myPagerAdaper);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // 切换时，换点
                Slog.i(TAG, "ZC "+"---onPageSelected---:"+"position:"+position);
                // Titles over 25 characters are cut, e.g. a 30-character title becomes its first
                // 25 characters plus "..." (28 in all).
                String videoTitle = mFindHeadVideos.get(position).getTitle();
                if (videoTitle != null && videoTitle.length() > 25) {
                    videoTitle = videoTitle.substring(0, 25) + "...";
                }
                mGalleryVideoTitle.setText(videoTitle);
                // The child count equals mDotImages.length whenever the dots were built in this
                // method.
                for (int j = 0; j < mDotLinearLayout.getChildCount(); j++) {
                    if (j == position) {
                        mDotImages[j].setImageResource(R.drawable.todayvideo_pic_posterpoint_focused);
                    } else {
                        mDotImages[j].setImageResource(R.drawable.todayvideo_pic_posterpoint_normal);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Later calls, such as the refresh after login, keep using the timer already running.
        if (!mSlideScheduled) {
            mSlideScheduled = true;
            mTimer = new Timer();
            task = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer thread, so it only posts a message and leaves the view
                    // work to mHandler.
                    mHandler.sendEmptyMessage(MSG_SLIDE);
                }
            };
            mTimer.schedule(task, DELAY, PERIOD);
        }
    }

    /**
     * Asks for the first page (index 0) of 4 home banner entries on top of the shared base
     * parameters; the result arrives in MyResponseListener.
     */
    private void request() {
        Map<String, Object> values = ParametersUtil.getBaseParams();
        values.put("PageSize", 4);
        values.put("PageIndex", 0);
        values.put("pageType", 0);
        loader.addRequest(FoundVideoInfo.class, "http://api.carapp.example/FoundService.svc/GetHomePlayImage", values, new MyResponseListener());
    }

    private final class MyResponseListener implements JsonModelRequest.ResponseListener<FoundVideoInfo> {

        @Override
        public void onResponse(String uri, List<FoundVideoInfo> data) {
            // Only stores the list and posts DOIT; the banner is built in mDoHandler.
            mFindHeadVideos = data;
            Log.d("dbg", "ZC 获取到video的数量：" + data.size());
            Message msgDo = Message.obtain();
            msgDo.what = DOIT;
            mDoHandler.sendMessage(msgDo);
        }

        @Override
        public void onErrorResponse() {
            // Failures are only logged, so the banner stays empty and no timer is started.
            Slog.i(TAG, "Post方式请求失败");

        }
    }

    /**
     * Page views are built up front and reused: destroyItem does nothing, and instantiateItem
     * first detaches a view from any current parent because a View can be attached to only one
     * parent.
     */
    private class MyPagerAdaper extends PagerAdapter {
        private View[] pages;

        public MyPagerAdaper(View[] pageViews) {
            this.pages = pageViews;
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // 取模得到循环后的页面下标
            final int N = pages.length;
            // Maps any position into 0..N-1, e.g. with N = 4, position 5 gives 1 and position -1
            // gives -1 % 4 = -1, corrected to 3.
            int index = position % N;
            index = index < 0 ? index + N : index;

            View view = pages[index];
            ViewParent vp = view.getParent();
            if (vp != null) {
                ViewGroup parent = (ViewGroup) vp;
                parent.removeView(view);
            }
            container.addView(view);
            return view;
        }
    }

    /**
     * Before the view exists it only stores mUrl; afterwards it undoes the hiding done by
     * onReceivedError and loads the URL.
     */
    public void setUrl(String newUrl) {

        Log.d(TAG, "set url : " + newUrl);
        mUrl = newUrl;
        if (mWebView != null) {
            if (mWebView.getVisibility() == View.GONE) {
                mResetTextView.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
            }
            mWebView.loadUrl(mUrl);
        }
    }

    public void setData(String data) {
        mDataString = data;
        if (mWebView != null) {
            // Loaded with an asset base URL; the stored string is also used when initView runs
            // again.
            mWebView.loadDataWithBaseURL("file:///assets/", mDataString, "text/html", "utf-8", "");
        }
    }

    /**
     * Loads like setUrl but does not restore the WebView after an error has hidden it.
     */
    public void changeView(String url) {
        mUrl = url;
        if (mWebView != null) {
            mWebView.loadUrl(mUrl);
        }
    }

    public void onWebViewPageFinished() {
        // Runs whenever progress reaches 100 and relies on the loaded page defining $.
        mWebView.loadUrl("javascript:$('header').css('display', 'none')");
    }

    public void onWebViewChangeUrl(@SuppressWarnings("unused") String url) {
    }

    /**
     * Setting false makes the WebViewClient drop link navigations and makes the next onPageStarted
     * reload its URL, which sets the flag back to true.
     */
    public void shouldOverrideUrlLoading(boolean isReLoad) {
        mIsReLoad = isReLoad;
    }

    private class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Hides the loading view, shows the WebView and hides the page header each time a load
            // completes.
            if (newProgress == 100) {
                mLoadingView.setVisibility(View.GONE);
                mWebView.setVisibility(View.VISIBLE);
                onWebViewPageFinished();
                mWebView.requestFocus();
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            onWebViewChangeUrl(url);
            Log.d(TAG, "onPageStarted ,url is : " + url);
            // A one-shot reload: the flag is set back to true first, so the reload's own
            // onPageStarted does not reload again.
            if (!mIsReLoad) {
                mIsReLoad = true;
                view.loadUrl(url);
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Log.d(TAG, "onPageFinished ,url is : " + url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.d(TAG, "shouldOverrideUrlLoading ,url is " + url);
            // Always returns true, so the WebView never navigates by itself: play URLs open
            // VideoDetailActivity with tag 1, other URLs are reloaded here, and nothing happens
            // while mIsReLoad is false.
            if (mIsReLoad) {

                if (url.contains(VIDEO_PLAY)) {
                    Intent intent = new Intent(getActivity(), VideoDetailActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("tag", 1);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else {
                    onWebViewChangeUrl(url);
                    view.loadUrl(url);
                }
            }
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.d(TAG, "onReceivedError,failingUrl : " + failingUrl);
            // Swaps the WebView for the refresh layout; the next setUrl switches them back.
            mResetTextView.setVisibility(View.VISIBLE);
            view.setVisibility(View.GONE);
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    // 用户登录,刷新首页
    private BroadcastReceiver loginSuccess = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to 1, and only status 0 requests fresh banner data.
            int login_status = intent.getIntExtra("LoginStatus", 1);
            switch (login_status) {
                case 0:
                    request();
                    break;
            }
        }
    };
}
