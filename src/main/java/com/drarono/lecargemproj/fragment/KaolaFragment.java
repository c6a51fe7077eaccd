/*
 * Shows two grids of channels, one for music and one for radio, and sends playback commands over
 * HTTP to a recorder device whose address comes from RecorderConfig.IP. The grids first show fixed
 * placeholder entries. After the activity is created, a chain of background GET requests loads the
 * music list, then the radio list, then the play state. Each step is started from the UI-thread
 * Handler once the previous step's message arrives. Taps on a channel, play/pause, previous or
 * next start a PUT request on a new thread, and the Handler turns each response code into a toast,
 * a new icon or a refresh of the program name.
 */
package com.drarono.lecargemproj.fragment;

import com.drarono.lecargemproj.constants.RecorderConfig;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drarono.lecargemproj.LinkStereoSetActivity;
import com.drarono.lecargemproj.MainActivity;
import com.drarono.lecargemproj.MusicCollectionActivity;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.adapter.KaolaAdapter;
import com.drarono.lecargemproj.datastructure.ChannelData;
import com.drarono.lecargemproj.widget.NoScrollGridView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Android calls the lifecycle methods in a fixed order, and this class relies on it: onCreate sets
 * mContext, onCreateView builds views and adapters with that context, and onActivityCreated
 * attaches listeners and starts network loading, so the views already exist when the first
 * response arrives.
 */
public class KaolaFragment extends Fragment {

    protected static final String TAG = "KaolaFragment";

    private TextView mJumpCollection;// 跳转到收藏页面
    private ImageView mlinkSetting;// 链接设置

    private ImageView mPlayBefore;
    private ImageView mPlayPause;
    private ImageView mPlayNext;

    private TextView mShowName;

    private NoScrollGridView musicGridview;
    private NoScrollGridView radioGridview;
    private KaolaAdapter musicAdapter;
    private KaolaAdapter radioAdatper;
    private Context mContext;
    /**
     * Channels parsed from the server, in response order. Once loaded they replace the placeholder
     * lists in the adapters, so grid positions index these lists.
     */
    private List<ChannelData> mMusicList;
    private List<ChannelData> mRadioList;
    /**
     * Placeholder channels with names and normal images but no ids. They are shown only until the
     * server lists arrive.
     */
    private List<ChannelData> originMusicList;
    private List<ChannelData> originRadioList;

    /**
     * The channel list endpoint is queried twice by getFromUrl, with type=1 for music and type=2
     * for radio. The play-state endpoint answers with Code "1" for playing and "0" for not
     * playing.
     */
    private String uriChange="http://" + RecorderConfig.IP + ":8888/Radio"; // the uri of radio change
    private String uriChangeChannel="http://" + RecorderConfig.IP + ":8888/Music/ChangeChannel"; //  the uri of music channel change
    private String uriMusicControl="http://" + RecorderConfig.IP + ":8888/Music/Control"; // music control 
    private String uriMusicMessage="http://" + RecorderConfig.IP + ":8888/Music/Message"; // get music message info
    private String uriGetChannels = "http://" + RecorderConfig.IP + ":8888/Music/GetRadioChannel"; // get channels info
    private String uriPlaying = "http://" + RecorderConfig.IP + ":8090/kaola/isplaying";
    
    
    
    /**
     * Ids and names are parallel arrays: the same index in both describes one channel. They stay
     * null until the matching list arrives, which is what hasObtainMusic and hasObtainRadio test.
     */
    private long[] musicChannelIds;
    private String[] musicChannelNames;
    private long[] radioChannelIds;
    private String[] radioChannelNames;

    /**
     * Values of Message.what that the worker threads post to mHandler. Each request type has an OK
     * and a FAIL code, and the handler switches on them.
     */
    private final int CHANGECHANNELOK=1111;
    private final int CHANGECHANNELFAIL=1112;
    private final int CHANGENEXTOK=1113;
    private final int CHANGENEXTFAIL=1114;
    private final int CHANGEPRIVOUSOK = 1115;
    private final int GHANGEPRIVOUSFAIL = 1116;
    private final int PAUSEOK = 1117;
    private final int PAUSEFAIL = 1118;
    private final int STARTOK = 1119;
    private final int STARTFAIL = 1120;
    private final int CHANGEFMOK = 1121;
    private final int CHANGEFMFAIL = 1122;
    private final int GETNEWSNAMEOK = 1123;
    private final int GETNEWSNAMEFAIL = 1124;
    private final int GETCHANNELOK = 1225;
    private final int GETCHANNELFAIL = 1226;
    private final int GETALLMUSICCHANNELOK = 1227;
    private final int GETALLRADIOCHANNELOK = 1228;
    private final int ISPLAYING = 1229;
    private final int NOTPLAYING = 1230;
    private final int LINKREQUEST = 200;
    private final int NONETWORK = 999;

    /**
     * Remember which grid was tapped last, so a tap in one grid clears the other grid's highlight
     * only when that grid holds a selection.
     */
    private boolean radiaoClick;
    private boolean musicClick;
    /**
     * Request parameters handed to setPutParameters. key picks the query name, and valueChannel
     * replaces value only when key is "channelid".
     */
    private String key = null;
    private String value = null;
    private long valueChannel;

    /**
     * Read by getFromUrl on the worker thread to decide whether to append type=1 or type=2. The
     * starter methods set these before they start their thread.
     */
    private boolean getChannelFlag; // whether to get all channels info
    private boolean getMusic; // whether to get music channels
    private boolean getRadio;//whether to get radio channels

    /**
     * Starts as true, so a tap on play/pause sends "pause" until the play-state query or a command
     * response changes it.
     */
    private boolean isPlaying = true;
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context outlives the activity. It is used for toasts, adapters and
        // intents.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_kaola, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here rather than in onCreateView; the views are already present
        // from initView.
        setListeners();
        // Starts the loading chain: music list, then radio list from the handler, then play state.
        obtainAllMusicChannel(uriGetChannels); // 获取音乐频道
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.d(TAG, "onResume....");
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d(TAG, "onPause....");
    }

    /**
     * The no-argument Handler binds to the looper of the thread that creates the fragment. Worker
     * threads only post messages here, so all view changes run on that thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case NONETWORK:
                Toast.makeText(mContext, R.string.network_error, Toast.LENGTH_SHORT).show();
                break;
            case CHANGECHANNELOK:
                Toast.makeText(mContext, R.string.change_ok, Toast.LENGTH_SHORT).show();
                // After a successful channel change, the program name is fetched again and the
                // button shows the pause image, because the recorder is now playing.
                getNameMessage(uriMusicMessage);
                isPlaying = true;
                mPlayPause.setBackgroundResource(R.drawable.kala_pause);
                break;
            case CHANGECHANNELFAIL:
            	Log.d(TAG, "change channel fail...");
                break;
            case CHANGENEXTOK:
            	getNameMessage(uriMusicMessage);
            	isPlaying = true;
                mPlayPause.setBackgroundResource(R.drawable.kala_pause);
                break;
            case CHANGENEXTFAIL:
            	Log.d(TAG, "change next channel fail...");
                break;
            case CHANGEPRIVOUSOK:
            	getNameMessage(uriMusicMessage);
            	isPlaying = true;
                mPlayPause.setBackgroundResource(R.drawable.kala_pause);
                break;
            case GHANGEPRIVOUSFAIL:
            	Log.d(TAG, "change previous channel fail...");
                break;
            case PAUSEOK:
            	// isPlaying decides what the next tap on the play button sends. It changes when
            	// the recorder confirms pause, start or a change of channel or track.
            	isPlaying = false;
                mPlayPause.setBackgroundResource(R.drawable.kaola_play);
                break;
            case PAUSEFAIL:
            	Log.d(TAG, "pause channel fail...");
                break;
            case STARTOK:
            	isPlaying = true;
                mPlayPause.setBackgroundResource(R.drawable.kala_pause);
                break;
            case STARTFAIL:
            	Log.d(TAG, "start channel fail...");
                break;
            case CHANGEFMOK:

                break;
            case CHANGEFMFAIL:

                break;
            case GETNEWSNAMEOK:
            	// Data from the message endpoint is split on '#', and only the part after the
            	// first '#' is shown. For example "12#Song" shows "Song"; a value with no '#' or
            	// an empty second part leaves the old text.
            	String message = (String)msg.obj;
            	Log.d(TAG, "music message is : " + message);
            	String[] aa = message.split("#");
                if(aa.length > 1 && !TextUtils.isEmpty(aa[1])){
                	mShowName.setText(aa[1]);
                }
                break;
            case GETNEWSNAMEFAIL:
            	
            	break;
            case GETALLMUSICCHANNELOK:
            	JSONArray musicArray = (JSONArray)msg.obj;
            	Log.d(TAG, "get all music channel ok." + "chanal name length is :." + musicArray.length());
            	// Arrays are sized to the response. Each entry's "filename" has the form id#name,
            	// so "101#abc" gives id 101 and name "abc".
            	musicChannelIds = new long[musicArray.length()];
            	musicChannelNames = new String[musicArray.length()];
            	for(int j=0; j < musicArray.length(); j++){
            		try {
            			String aaa = ((JSONObject)musicArray.get(j)).getString("filename");
                		Log.d(TAG, "name " + j  + " is : " + aaa);
                		String[] bb = aaa.split("#");
                		musicChannelIds[j] = Long.parseLong(bb[0]);
                		musicChannelNames[j] = bb[1]; 
					} catch (JSONException e) {
						e.printStackTrace();
					}
            	}
            	// Builds one ChannelData per parsed entry, in response order, with images chosen
            	// from the name by initChannelImage.
            	for (int i = 0; i < musicChannelIds.length; i++) {
                    ChannelData a = new ChannelData();
                    a.setChannelName(musicChannelNames[i]);
                    a.setChannelId(musicChannelIds[i]);
                    initChannelImage(musicChannelNames[i], a);
                    mMusicList.add(i, a);
                }
            	// The adapter switches from the placeholder list to mMusicList here, so grid
            	// positions now match mMusicList indexes.
            	musicAdapter.SetList(mMusicList);       			
				musicAdapter.notifyDataSetChanged();
				// The radio request starts only after the music response is handled. getMusic and
				// getRadio are shared fields, so running both requests at once would let one
				// overwrite the other's flags.
				obtainAllRadioChannel(uriGetChannels);
            	break;
            case GETALLRADIOCHANNELOK:
            	JSONArray radioArray = (JSONArray)msg.obj;
            	Log.d(TAG, "get all radio channel ok." + "chanal name length is :." + radioArray.length());
            	// Same id#name parsing as the music branch, applied to the radio response.
            	radioChannelIds = new long[radioArray.length()];
            	radioChannelNames = new String[radioArray.length()];
            	for(int i = 0; i < radioArray.length(); i++){
            		try {
            			JSONObject temp = (JSONObject)radioArray.get(i);
            			String cc = temp.getString("filename");
            			Log.d(TAG, "name " + i  + " is : " + cc);
                		String[] bb = cc.split("#");
                		radioChannelIds[i] = Long.parseLong(bb[0]);
                		radioChannelNames[i] = bb[1]; 
					} catch (JSONException e) {
						e.printStackTrace();
					}
            	}
            	for (int i = 0; i < radioChannelIds.length; i++) {
                    ChannelData a = new ChannelData();
                    a.setChannelName(radioChannelNames[i]);
                    a.setChannelId(radioChannelIds[i]);
                    initChannelImage(radioChannelNames[i],a);
                    mRadioList.add(i, a);
                }
            	radioAdatper.SetList(mRadioList);
            	radioAdatper.notifyDataSetChanged();
				// Last step of the chain. The play-state result sets isPlaying and the play/pause
				// image.
				getPlayStatus();
            	break;
            case ISPLAYING:
            	isPlaying = true;
            	mPlayPause.setBackgroundResource(R.drawable.kala_pause);
            	// When the recorder is playing, the current program name is fetched as well.
            	getNameMessage(uriMusicMessage);
            	break;
            case NOTPLAYING:
            	isPlaying = false;
            	mPlayPause.setBackgroundResource(R.drawable.kaola_play);
            	break;
            }
        }
    };

    /**
     * init the channel's select image and normal image
     * **/
    private void initChannelImage(String name, ChannelData info){
    	if(name.endsWith("经典金曲")){
    		info.setChannelImage(R.drawable.jingdianjinqu);
            info.setChannelImageSelect(R.drawable.jingdianjinqu_play);
    	}else if(name.endsWith("欧美流行")){
    		info.setChannelImage(R.drawable.oumeiliuxing);
            info.setChannelImageSelect(R.drawable.oumeiliuxing_play);
    	}else if(name.endsWith("流行经典")){
    		info.setChannelImage(R.drawable.liuxingjingdian);
            info.setChannelImageSelect(R.drawable.liuxingjingdian_play);
    	}else if(name.endsWith("留声岁月")){
    		info.setChannelImage(R.drawable.liushengsuiyue);
            info.setChannelImageSelect(R.drawable.liushengsuiyue_play);	
    	}else if(name.endsWith("年轻流行")){
    		info.setChannelImage(R.drawable.nianqingliuxing);
            info.setChannelImageSelect(R.drawable.nianqingliuxing_play);
    	}else if(name.endsWith("古典交响")){
    		info.setChannelImage(R.drawable.gudianjiaoxiang);
            info.setChannelImageSelect(R.drawable.gudianjiaoxiang_play);
    	}else if(name.endsWith("寂寞")){
    		info.setChannelImage(R.drawable.jimo);
            info.setChannelImageSelect(R.drawable.jimo_play);
    	}else if(name.endsWith("爱情")){
    		info.setChannelImage(R.drawable.aiqing);
            info.setChannelImageSelect(R.drawable.aiqing_play);
    	}else if(name.endsWith("旅行")){
    		info.setChannelImage(R.drawable.liuxing);
            info.setChannelImageSelect(R.drawable.liuxing_play);
    	}else if(name.endsWith("音乐节目")){
    		info.setChannelImage(R.drawable.yinyuejiemu);
            info.setChannelImageSelect(R.drawable.yinyuejiemu_play);
    	}else if(name.endsWith("粤语情怀")){
    		info.setChannelImage(R.drawable.yueyuqinghuai);
            info.setChannelImageSelect(R.drawable.yueyuqinghuai_play);
    	}else if(name.endsWith("新闻")){
    		info.setChannelImage(R.drawable.xinwen);
            info.setChannelImageSelect(R.drawable.xinwen_play);
    	}else if(name.endsWith("搞笑")){
    		info.setChannelImage(R.drawable.gaoxiao);
            info.setChannelImageSelect(R.drawable.gaoxiao_play);
    	}else if(name.endsWith("财经")){
    		info.setChannelImage(R.drawable.caijing);
            info.setChannelImageSelect(R.drawable.caijing_play);
    	}else if(name.endsWith("小说")){
    		info.setChannelImage(R.drawable.xiaoshuo);
            info.setChannelImageSelect(R.drawable.xiaoshuo_play);
    	}else if(name.endsWith("科技")){
    		info.setChannelImage(R.drawable.keji);
            info.setChannelImageSelect(R.drawable.keji_play);
    	}else if(name.endsWith("相声评书")){
    		info.setChannelImage(R.drawable.xiangshengpingshu);
            info.setChannelImageSelect(R.drawable.xiangshengpingshu_play);
    	}else if(name.endsWith("脱口秀")){
    		info.setChannelImage(R.drawable.tuokouxiu);
            info.setChannelImageSelect(R.drawable.tuokouxiu_play);
    	}else if(name.endsWith("汽车")){
    		info.setChannelImage(R.drawable.qiche);
            info.setChannelImageSelect(R.drawable.qiche_play);
    	}else if(name.endsWith("情感")){
    		info.setChannelImage(R.drawable.qinggan);
            info.setChannelImageSelect(R.drawable.qinggan_play);
    	}else if(name.endsWith("军事")){
    		info.setChannelImage(R.drawable.junshi);
            info.setChannelImageSelect(R.drawable.junshi_play);
    	}else if(name.endsWith("广播剧")){
    		info.setChannelImage(R.drawable.guangboju);
            info.setChannelImageSelect(R.drawable.guangboju_play);
    	}else if(name.endsWith("生活健康")){
    		info.setChannelImage(R.drawable.shenghuojiankang);
            info.setChannelImageSelect(R.drawable.shenghuojiankang_play);
    	}else if(name.endsWith("星座风水")){
    		info.setChannelImage(R.drawable.xingzuofengshui);
            info.setChannelImageSelect(R.drawable.xingzuofengshui_play);
    	}else if(name.endsWith("亲子")){
    		info.setChannelImage(R.drawable.qinzi);
            info.setChannelImageSelect(R.drawable.qinzi_play);
    	}else if(name.endsWith("长篇评书")){
    		info.setChannelImage(R.drawable.changpianpingshu);
            info.setChannelImageSelect(R.drawable.changpianpingshu_play);
    	}else if(name.endsWith("综合")){
    		info.setChannelImage(R.drawable.zonghe);
            info.setChannelImageSelect(R.drawable.zonghe_play);
    	}else if(name.endsWith("恐怖惊悚")){
    		info.setChannelImage(R.drawable.kongbujingsong);
            info.setChannelImageSelect(R.drawable.kongbujingsong_play);
    	}else if(name.endsWith("体育")){
    		info.setChannelImage(R.drawable.tiyu);
            info.setChannelImageSelect(R.drawable.tiyu_play);
    	}else if(name.endsWith("乐活")){
    		info.setChannelImage(R.drawable.lehuo);
            info.setChannelImageSelect(R.drawable.lehuo_play);
    	}else{
    		info.setChannelImage(R.drawable.ic_diantainor);
            info.setChannelImageSelect(R.drawable.ic_diantaibofang);
    	}
    }
    /**
     * Finds the controls, creates one adapter per grid with the application context, and fills
     * both grids with placeholders before any network data exists.
     */
    private void initView(View view) {

        mJumpCollection = (TextView)view.findViewById(R.id.link_collect);
        mlinkSetting = (ImageView)view.findViewById(R.id.set_connect);
        mPlayBefore = (ImageView)view.findViewById(R.id.play_before);
        mPlayNext = (ImageView)view.findViewById(R.id.play_next);
        mPlayPause = (ImageView)view.findViewById(R.id.play_stop);
        mShowName = (TextView)view.findViewById(R.id.program_name);

        musicGridview = (NoScrollGridView)view.findViewById(R.id.music_gridview);
        radioGridview = (NoScrollGridView)view.findViewById(R.id.radio_gridview);

        musicAdapter = new KaolaAdapter(mContext);
        radioAdatper = new KaolaAdapter(mContext);
        musicGridview.setAdapter(musicAdapter);
        radioGridview.setAdapter(radioAdatper);

        mMusicList = new ArrayList<ChannelData>();
        mRadioList = new ArrayList<ChannelData>();
        // initial the music's channel and initial channel's image resources
        initOriginMusic();
        // initial the radio's channel and initial channel's image resources
        initOriginRadio();
        // set the click handling of the music channels
        setMusicChange();
        // set the click handling of the radio channels
        setRadioChange();
    }
    /*
     * initial the music's channel and initial channel's image resources
     * ***/
    private void initOriginMusic(){
    	originMusicList = new ArrayList<ChannelData>();
        ChannelData a = new ChannelData();
        a.setChannelName("经典金曲");
        a.setChannelImage(R.drawable.jingdianjinqu);
        
        originMusicList.add(a);
        
        ChannelData a2 = new ChannelData();
        a2.setChannelName("欧美流行");
        a2.setChannelImage(R.drawable.oumeiliuxing);
        
        originMusicList.add(a2);
        
        ChannelData a3 = new ChannelData();
        a3.setChannelName("流行经典");
        a3.setChannelImage(R.drawable.liuxingjingdian);
        
        originMusicList.add(a3);
        
        ChannelData a4 = new ChannelData();
        a4.setChannelName("留声岁月");
        a4.setChannelImage(R.drawable.liushengsuiyue);
        
        originMusicList.add(a4);
        
        ChannelData a5 = new ChannelData();
        a5.setChannelName("年轻流行");
        a5.setChannelImage(R.drawable.nianqingliuxing);
        
        originMusicList.add(a5);
        
        ChannelData a6 = new ChannelData();
        a6.setChannelName("古典交响");
        a6.setChannelImage(R.drawable.gudianjiaoxiang);
        
        originMusicList.add(a6);
        
        ChannelData a7 = new ChannelData();
        a7.setChannelName("寂寞");
        a7.setChannelImage(R.drawable.jimo);
        
        originMusicList.add(a7);
        
        ChannelData a8 = new ChannelData();
        a8.setChannelName("爱情");
        a8.setChannelImage(R.drawable.aiqing);
        
        originMusicList.add(a8);
        
        ChannelData a9 = new ChannelData();
        a9.setChannelName("旅行");
        a9.setChannelImage(R.drawable.liuxing);
        
        originMusicList.add(a9);
        
        ChannelData a10 = new ChannelData();
        a10.setChannelName("音乐节目");
        a10.setChannelImage(R.drawable.yinyuejiemu);
        
        originMusicList.add(a10);
        
        ChannelData a11 = new ChannelData();
        a11.setChannelName("粤语情怀");
        a11.setChannelImage(R.drawable.yueyuqinghuai);
        
        originMusicList.add(a11);
        
        // Placeholders appear at once; the GETALLMUSICCHANNELOK handler later replaces this list
        // with mMusicList.
        musicAdapter.SetList(originMusicList);       			
		musicAdapter.notifyDataSetChanged();
    }
    /*
     * initial the radio's channel and initial channel's image resources
     * ***/
    private void initOriginRadio(){
    	 originRadioList = new ArrayList<ChannelData>();
         ChannelData a = new ChannelData();
         a.setChannelName("新闻");
         a.setChannelImage(R.drawable.xinwen);
        
         originRadioList.add(a);
         
         ChannelData a2 = new ChannelData();
         a2.setChannelName("搞笑");
         a2.setChannelImage(R.drawable.gaoxiao);
         
         originRadioList.add(a2);
         
         ChannelData a3 = new ChannelData();
         a3.setChannelName("财经");
         a3.setChannelImage(R.drawable.caijing);
         
         originRadioList.add(a3);
         
         ChannelData a4 = new ChannelData();
         a4.setChannelName("小说");
         a4.setChannelImage(R.drawable.xiaoshuo);
         
         originRadioList.add(a4);
         
         ChannelData a5 = new ChannelData();
         a5.setChannelName("科技");
         a5.setChannelImage(R.drawable.keji);
         
         originRadioList.add(a5);
         
         ChannelData a6 = new ChannelData();
         a6.setChannelName("相声评书");
         a6.setChannelImage(R.drawable.xiangshengpingshu);
         
         originRadioList.add(a6);
         
         ChannelData a7 = new ChannelData();
         a7.setChannelName("脱口秀");
         a7.setChannelImage(R.drawable.tuokouxiu);
         
         originRadioList.add(a7);
         
         ChannelData a8 = new ChannelData();
         a8.setChannelName("汽车");
         a8.setChannelImage(R.drawable.qiche);
         
         originRadioList.add(a8);
         
         ChannelData a9 = new ChannelData();
         a9.setChannelName("情感");
         a9.setChannelImage(R.drawable.qinggan);
         
         originRadioList.add(a9);
         
         ChannelData a10 = new ChannelData();
         a10.setChannelName("军事");
         a10.setChannelImage(R.drawable.junshi);
         
         originRadioList.add(a10);
         
         ChannelData a11 = new ChannelData();
         a11.setChannelName("广播剧");
         a11.setChannelImage(R.drawable.guangboju);
         
         originRadioList.add(a11);
         
         ChannelData a12 = new ChannelData();
         a12.setChannelName("生活健康");
         a12.setChannelImage(R.drawable.shenghuojiankang);
         
         originRadioList.add(a12);
         
         ChannelData a13 = new ChannelData();
         a13.setChannelName("星座风水");
         a13.setChannelImage(R.drawable.xingzuofengshui);
         
         originRadioList.add(a13);
         
         ChannelData a14 = new ChannelData();
         a14.setChannelName("亲子");
         a14.setChannelImage(R.drawable.qinzi);
         
         originRadioList.add(a14);
         
         ChannelData a15 = new ChannelData();
         a15.setChannelName("长篇评书");
         a15.setChannelImage(R.drawable.changpianpingshu);
         
         originRadioList.add(a15);
         
         ChannelData a16 = new ChannelData();
         a16.setChannelName("综合");
         a16.setChannelImage(R.drawable.zonghe);
         
         originRadioList.add(a16);
         
         ChannelData a17 = new ChannelData();
         a17.setChannelName("恐怖惊悚");
         a17.setChannelImage(R.drawable.kongbujingsong);
         
         originRadioList.add(a17);
         
         ChannelData a18 = new ChannelData();
         a18.setChannelName("体育");
         a18.setChannelImage(R.drawable.tiyu);
         
         originRadioList.add(a18);
         
         ChannelData a19 = new ChannelData();
         a19.setChannelName("乐活");
         a19.setChannelImage(R.drawable.lehuo);
         
         originRadioList.add(a19);
         radioAdatper.SetList(originRadioList);
         radioAdatper.notifyDataSetChanged();
    }
    /**
     * A tap on a music cell sends a channel change and marks that cell as selected. It also clears
     * any radio selection, so only one grid shows a highlight.
     */
    private void setMusicChange(){
    	musicGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // MainActivity.isConnetRecorder is a static flag read at tap time. Without a
                // connection only a toast is shown.
                if(!MainActivity.isConnetRecorder){
	            	 Toast.makeText(mContext, getResources().getString(R.string.link_recorder_kaola), Toast.LENGTH_SHORT).show();
	         }else{
	        	// if has obtain music info, channelId will be initial. else initial will be null
	            	if(hasObtainMusic()){
	            		musicClick = true;
	            		// The id comes from the parsed list at the tapped position. The request
	            		// runs on its own thread, and the result comes back through
	            		// CHANGECHANNELOK or CHANGECHANNELFAIL.
	            		ChangeChannel(mMusicList.get(position).getChannelId());
	            		// Exactly one entry is true. For position 2 in a list of 5 the array is
	            		// [false, false, true, false, false].
	            		boolean[] array = new boolean[mMusicList.size()];
	            		for (int i = 0; i < mMusicList.size(); i++) {
	            			if(i == position)
	            				array[i] = true;
	            			else
	            				array[i] = false;
	            		}
	            		musicAdapter.setClickInfo(array);
	            		// Clears every radio highlight only when the radio grid holds the last
	            		// selection and its list has loaded.
	            		if(hasObtainRadio() && radiaoClick){
	            			boolean[] array2 = new boolean[mRadioList.size()];
	            			for (int i = 0; i < mRadioList.size(); i++) {
	                   			array2[i] = false;
	                   		}
	            			radioAdatper.setClickInfo(array2);
	            		}
	            		radiaoClick = false;
	            		
	            	}else{
	            		Toast.makeText(mContext, "未获取到频道信息", Toast.LENGTH_SHORT).show();
	            	}	            	
	             }
            }

        });
    }
    /**
     * Mirror of setMusicChange for the radio grid: it sends the change, highlights the tapped cell
     * and clears the music highlight.
     */
    private void setRadioChange(){
    	radioGridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(!MainActivity.isConnetRecorder){
	            	 Toast.makeText(mContext, getResources().getString(R.string.link_recorder_kaola), Toast.LENGTH_SHORT).show();
	             }else{
	            	// if has obtain radio info, channelId will be initial. else initial will be null
	            	 if(hasObtainRadio()){
	            		 radiaoClick = true;
	            		 // Radio channels use the same ChangeChannel endpoint as music channels;
	            		 // only the id differs.
	            		 ChangeChannel(mRadioList.get(position).getChannelId());
	            		 boolean[] array = new boolean[mRadioList.size()];
	            		 for (int i = 0; i < mRadioList.size(); i++) {
	            			 if(i == position)
	            				 array[i] = true;
	                   		 else
	                   			 array[i] = false;
	                     }
	            		 radioAdatper.setClickInfo(array);
	            		 if(hasObtainMusic() && musicClick){
	            			 boolean[] array2 = new boolean[mMusicList.size()];
	     	                 for (int i = 0; i < mMusicList.size(); i++) {
	                   			array2[i] = false;
	                   		 }
	     	                 musicAdapter.setClickInfo(array2);
	            		 }
	            		 musicClick = false;
	            	}else{
	            		Toast.makeText(mContext, "未获取到频道信息", Toast.LENGTH_SHORT).show();
	            	}	      
	             }
            }

        });
    }
    /**
     * One shared listener serves all five controls. It tells them apart by view id.
     */
    private void setListeners() {
    	mlinkSetting.setOnClickListener(mListener);
    	mJumpCollection.setOnClickListener(mListener);
    	mPlayBefore.setOnClickListener(mListener);
    	mPlayNext.setOnClickListener(mListener);
    	mPlayPause.setOnClickListener(mListener);
    }
    
    /*
     * judge whether has obtain radio channel info
     * **/
    private boolean hasObtainRadio(){
    	boolean flag = false;
    	if(radioChannelIds != null && radioChannelIds.length > 7)
    		flag = true;
    	return flag;
    }
    /*
     * judge whether has obtain music channel info
     * **/
    private boolean hasObtainMusic(){
    	// The music list counts as loaded only when it has more than 7 ids, that is 8 or more.
    	boolean flag = false;
    	if(musicChannelIds != null && musicChannelIds.length > 7)
    		flag = true;
    	return flag;
    }
    // add music and radio channel info to musicChannelNames and musicChannelIds
    private void obtainAllMusicChannel(final String url){
    	getChannelFlag = true;
    	getMusic = true;
    	getRadio = false;
    	new Thread() {
            @Override
            public void run() {
                getFromUrl(url);
            }
        }.start();
    }
    /**
     * Clearing getChannelFlag makes getFromUrl use the URL unchanged, so no type parameter is
     * added.
     */
    private void getNameMessage(final String url){
    	getChannelFlag = false;
    	new Thread() {
            @Override
            public void run() {
                getFromUrl(url);
            }
        }.start();
    }
    
    
    /**
     * Sets the flags for type=2 and GETALLRADIOCHANNELOK.
     */
    private void obtainAllRadioChannel(final String url){
    	getChannelFlag = true;
    	getMusic = false;
    	getRadio = true;
    	new Thread() {
    			@Override
    			public void run() {
    				getFromUrl(url);
    			}
    	}.start();
    }
    /**
     * Sets only getChannelFlag and leaves getMusic and getRadio as they were. The type parameter
     * therefore follows whichever list was requested last.
     */
    private void obtainChannels(final String url){
    	getChannelFlag = true;
    	new Thread() {
    			@Override
    			public void run() {
    				getFromUrl(url);
    			}
    	}.start();
    }
    
    /**
     * Queries the play-state endpoint with no parameter. The answer arrives as ISPLAYING or
     * NOTPLAYING.
     */
    private void getPlayStatus(){
    	getChannelFlag = false;
    	new Thread() {
    			@Override
    			public void run() {
    				getFromUrl(uriPlaying);
    			}
    	}.start();
    }
	
    /**
    * get the data from the recorder
    * ***/
    private void getFromUrl(String url) {
    	HttpURLConnection connection = null;
        try {
        	java.lang.String _url ="";
        	// For example, with music flags set, the channel list URL becomes
        	// ".../Music/GetRadioChannel?type=1".
        	if(getChannelFlag && getMusic){
        		_url=url+"?"+"type=1";
        	}else if(getChannelFlag && getRadio){
        		_url=url+"?"+"type=2";
        	}else{
        		_url=url;
        	}
            Log.d(TAG, "getFromUrl,url is "+_url);
            URL urlM = new URL(_url);
            connection = (HttpURLConnection) urlM.openConnection();
            connection.setReadTimeout(10000);
            connection.setRequestMethod("GET");
            connection.connect();
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream(), "UTF-8"));
            // Only the first line is read, so the server must send the whole JSON object on a
            // single line.
            String jsonString = reader.readLine();
            reader.close();
            JSONObject jsonObj = new JSONObject(jsonString);
            Log.d(TAG, "jsonObj is : " + java.net.URLDecoder.decode(jsonObj.toString(), "UTF-8"));
            Log.d(TAG, "code is : " + jsonObj.getString("Code"));
            if (jsonObj.getString("Code").toString().equals("-1")) {
                Log.d(TAG, "return..");
                // if set Message info, handler handleMessage will get msg with what GETNEWSNAMEFAIL
                if(url.endsWith("Message")){
                	mHandler.obtainMessage(GETNEWSNAMEFAIL).sendToTarget();
                }else{
                	mHandler.obtainMessage(GETCHANNELFAIL).sendToTarget();
                }
                return;
            } else if (jsonObj.getString("Code").equals("0")) {
            	// if set Message info, handler handleMessage will get msg with what GETNEWSNAMEOK, and the type is object
            	if(url.endsWith("Message")){
            		String data = jsonObj.getString("Data");
            		Log.d(TAG, "music message is : " + data);
            		mHandler.obtainMessage(GETNEWSNAMEOK, data).sendToTarget();
            	}else if(url.endsWith("isplaying")){
            		// Code "0" on the play-state endpoint means not playing. The playing case is
            		// Code "1", handled below.
            		mHandler.obtainMessage(NOTPLAYING).sendToTarget();
            	}else{
            		JSONArray arr=jsonObj.getJSONArray("Data");
                	Log.d(TAG, "jsonarray size is : " + arr.length());
                	// An empty list posts nothing, so the chain stops here: after an empty music
                	// list the radio list and the play state are never requested.
                	if(arr.length()==0)
                	{
                		return;
                	}
                	// getMusic is checked first, so the music message is posted whenever both
                	// flags are true.
                	if(getMusic){
                		mHandler.obtainMessage(GETALLMUSICCHANNELOK, arr).sendToTarget();
                	}else if(getRadio){
                		mHandler.obtainMessage(GETALLRADIOCHANNELOK, arr).sendToTarget();
                	}
            	}
                
                
            }else if(jsonObj.getString("Code").equals("1")){
            	if(url.endsWith("isplaying")){
            		mHandler.obtainMessage(ISPLAYING).sendToTarget();
            	}
            }
            
            
        } catch (Exception e) {
            e.printStackTrace();
            
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
    /**
     * next channel
     * ***/
    private void playNext(final String url) {
    	// key and value are shared fields that setPutParameters reads on the worker thread, so each
    	// thread sets them and sends its request while holding the fragment's lock.
    	new Thread() {
            @Override
            public void run() {
                synchronized (KaolaFragment.this) {
                    key="command";
                    value="next";
                    setPutParameters(url);
                }
            }
        }.start();
    }
    /**
     * previous channel
     * ***/
    private void playBefore(final String url) {
    	new Thread() {
            @Override
            public void run() {
                synchronized (KaolaFragment.this) {
                    key="command";
                    value="prev";
                    setPutParameters(url);
                }
            }
        }.start();
    }
    /**
     * start play
     * ***/
    private void playStart(final String url) {
    	new Thread() {
            @Override
            public void run() {
                synchronized (KaolaFragment.this) {
                    key="command";
                    value="play";
                    setPutParameters(url);
                }
            }
        }.start();
    }
    /**
     * pause play
     * ***/
    private void playPause(final String url) {
    	new Thread() {
            @Override
            public void run() {
                synchronized (KaolaFragment.this) {
                    key="command";
                    value="pause";
                    setPutParameters(url);
                }
            }
        }.start();
    }
    /**
     * radio state
     * ***/
    private void changeFM(final String url) {
    	new Thread() {
            @Override
            public void run() {
                synchronized (KaolaFragment.this) {
                    key="changeradio";
                    value="FM";
                    setPutParameters(url);
                }
            }
        }.start();
    }
    /**
     * call to  setPutParameters to change channel
     * ***/
    private void ChangeChannel(final long channel) {
    	new Thread() {
            @Override
            public void run() {
                synchronized (KaolaFragment.this) {
                    key="channelid";
                    valueChannel=channel;
                    setPutParameters(uriChangeChannel);
                }
            }
        }.start();
    }
    /**
     * change music channel, music control, radio
     * **/
    private void setPutParameters(String url) {
        HttpURLConnection connection = null;
        try {
        	java.lang.String _url ="";
        	if(!TextUtils.isEmpty(key)){
        		if(key.equalsIgnoreCase("channelid"))
        			_url = _url + url + "?" + key + "=" + valueChannel;
        		else
        			_url = _url + url + "?" + key + "=" + value;
                
        	}else{
                _url=url;
            }
        	Log.d(TAG, "_url is "+_url);
            URL urlM = new URL(_url);
            connection = (HttpURLConnection) urlM.openConnection();
            connection.setReadTimeout(5000);
            connection.setRequestMethod("PUT");
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    connection.getInputStream(), "UTF-8"));
            String jsonString = reader.readLine();
            reader.close();
            JSONObject jsonObj = new JSONObject(jsonString);
            java.lang.String result = " josonobj: " + jsonObj.toString()
                    + "\r\nResult=" + jsonObj.getString("Code");
            Log.d(TAG, "result is : " + result);
            // Key and value together pick the message. "channelid" maps to the channel codes,
            // "changeradio" to the FM codes, and "command" values pause, play, prev and next to
            // their own codes.
            if (jsonObj.getString("Code").toString().equals("-1")) {
                Log.d(TAG, "return..");
                if(key.equalsIgnoreCase("channelid"))
                	mHandler.obtainMessage(CHANGECHANNELFAIL).sendToTarget();
                else if(key.equalsIgnoreCase("changeradio"))
                	mHandler.obtainMessage(CHANGEFMFAIL).sendToTarget();
                else if(key.equalsIgnoreCase("command")){
                	if(value.equalsIgnoreCase("pause"))
                		mHandler.obtainMessage(PAUSEFAIL).sendToTarget();
                	else if(value.equalsIgnoreCase("play"))
                		mHandler.obtainMessage(STARTFAIL).sendToTarget();
                	else if(value.equalsIgnoreCase("prev"))
                		mHandler.obtainMessage(GHANGEPRIVOUSFAIL).sendToTarget();
                	else if(value.equalsIgnoreCase("next"))
                		mHandler.obtainMessage(CHANGENEXTFAIL).sendToTarget();
                }	
            } else {
            	// Same mapping for success. The handler then updates isPlaying, the button image
            	// and the program name.
            	if(key.equalsIgnoreCase("channelid"))
                	mHandler.obtainMessage(CHANGECHANNELOK).sendToTarget();
                else if(key.equalsIgnoreCase("changeradio"))
                	mHandler.obtainMessage(CHANGEFMOK).sendToTarget();
                else if(key.equalsIgnoreCase("command")){
                	if(value.equalsIgnoreCase("pause"))
                		mHandler.obtainMessage(PAUSEOK).sendToTarget();
                	else if(value.equalsIgnoreCase("play"))
                		mHandler.obtainMessage(STARTOK).sendToTarget();
                	else if(value.equalsIgnoreCase("prev"))
                		mHandler.obtainMessage(CHANGEPRIVOUSOK).sendToTarget();
                	else if(value.equalsIgnoreCase("next"))
                		mHandler.obtainMessage(CHANGENEXTOK).sendToTarget();
                }	
            }

        } catch (Exception e) {
            java.lang.String result = "-1," + e.toString();
            Log.e(TAG, result);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
    /**
     * Every branch that talks to the recorder first checks the connection flag and shows a toast
     * when it is not set.
     */
    private View.OnClickListener mListener =new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.link_collect:
				if(!MainActivity.isConnetRecorder){
	            	 Toast.makeText(mContext, getResources().getString(R.string.link_recorder_kaola), Toast.LENGTH_SHORT).show();
	             }else{
	            	 Intent collectIntent = new Intent(mContext, MusicCollectionActivity.class);
	            	 startActivity(collectIntent);
	             }
				
				break;
			case R.id.set_connect:
				// Link settings need the recorder to be both connected and bound, which is a
				// stricter check than the other buttons use.
				if(!(MainActivity.isConnetRecorder&&MainActivity.isBindRecorder)){
               	 	Toast.makeText(mContext,getResources().getString(R.string.unbind_undo),Toast.LENGTH_SHORT).show();
				}else{
	                	Intent linkIntent = new Intent(mContext, LinkStereoSetActivity.class);
	                	linkIntent.putExtra("from", "KaolaFmActivity");
	                	// Opens link settings with request code LINKREQUEST (200) and a "from"
	                	// extra that names the caller.
	                	startActivityForResult(linkIntent, LINKREQUEST);
	            }
				break;
			case R.id.play_stop:
				if(!MainActivity.isConnetRecorder){
	            	 Toast.makeText(mContext, getResources().getString(R.string.link_recorder_kaola), Toast.LENGTH_SHORT).show();
	             }else{
	            	 // Sends pause while isPlaying is true and play otherwise. The flag and the
	            	 // image change only when the handler receives PAUSEOK or STARTOK, so a failed
	            	 // request leaves the button as it was.
	            	 if(isPlaying)
		            	 playPause(uriMusicControl);
		             else
		            	 playStart(uriMusicControl);
	             }
				break;
			case R.id.play_before:
				if(!MainActivity.isConnetRecorder){
	            	 Toast.makeText(mContext, getResources().getString(R.string.link_recorder_kaola), Toast.LENGTH_SHORT).show();
	             }else{
	            	 // Previous and next always go to the music control endpoint. On success the
	            	 // handler fetches the new program name.
	            	 playBefore(uriMusicControl);
	             }
				
				break;
			case R.id.play_next:
				if(!MainActivity.isConnetRecorder){
	            	 Toast.makeText(mContext, getResources().getString(R.string.link_recorder_kaola), Toast.LENGTH_SHORT).show();
	             }else{
	            	 playNext(uriMusicControl);
	             }
				
				break;
			default:
				break;
			}
			
		}
	};
}
