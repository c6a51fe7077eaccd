/*
 * Keeps a device connected to a voice chat room. It asks an HTTP server for a chat server's
 * address, then starts and registers a socket through NetworkWrapper, and records or plays voice
 * through AudioWrapper when the socket listener reports server codes. Requests arrive from start
 * intents (handleCommand), from the binder RemoteService and from connectivity broadcasts. Most of
 * them are posted to MyHandler, while socket start and talk requests run on the shared pool exec.
 * The flags isRegisterSuccess, isTalkingNow and isOFFLine are written from listener callbacks,
 * binder threads and the main thread, and joinChatRoom waits on the latch begin until some path
 * calls countDown().
 */
package com.drarono.audio.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;

import com.autonavi.dog.recorder.voice.IVoiceRemoteService;
import com.drarono.audio.AudioWrapper;
import com.drarono.audio.Config;
import com.drarono.audio.NetworkWrapper;
import com.drarono.audio.R;
import com.drarono.audio.data.receiver.AudioReceiver;
import com.drarono.audio.data.receiver.RemoteControllerBroadcastReceiver;
import com.drarono.audio.sender.AudioRecorder;
import com.drarono.audio.server.NetWork;
import com.drarono.lecargemproj.tools.JsonParseUtil;
import com.drarono.lecargemproj.tools.NetworkUtils;
import com.drarono.lecargemproj.tools.ParametersUtil;
import com.drarono.lecargemproj.tools.SPUtils;
import com.drarono.lecargemproj.tools.Slog;
import com.drarono.lecargemproj.tools.SystemInfo;
import com.drarono.voice.VoiceMessage;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runs as an Android Service whose binder is RemoteService. On host devices
 * (SystemInfo.isHostDevice) it also listens for remote mic broadcasts, sends spoken status notices
 * and joins the last room by itself after startup.
 */
public class CloudChatService extends Service {

    public static final String TAG = "CloudChatService";
    /**
     * Message codes for MyHandler. INIT_CONNECTION and RE_ONLINE both reinstall the listeners and
     * request the server address again, while RESTART_SOCKET only retries the socket with the
     * address already in Config.
     */
    private static final int INIT_CONNECTION = 1;
    private static final int RESTART_SOCKET = 2;
    private static final int RE_ONLINE = 3;

    /**
     * Passed as the priority argument of SoundPool.load for both tip sounds.
     */
    private static final int DEFAULT_VOICE = 1;

    /**
     * socket启动状态
     */
    private boolean isSocketReady = false;

    /**
     * 标记用户是否处于对讲状态，不分主车还是副车
     */
    private boolean isTalkingNow;

    private AudioWrapper audioWrapper;

    private NetworkWrapper networkWrapper;

    /**
     * Compared in joinChatRoom and in command 6, so that joining the same room again while
     * registered sends nothing to the server.
     */
    private int roomID;
    /**
     * Sent as UserId in the address request, and replaced by the UserId the server returns before
     * the socket starts.
     */
    private String userID;

    /**
     * Last network type seen, compared by netWorkReceiver to detect a switch; it is -1 after
     * connectivity is lost.
     */
    private int currentType = 0;

    /**
     * Set only by the registered callback and cleared by disconnect and release(); talk requests
     * are refused while it is false.
     */
    private boolean isRegisterSuccess;

    /**
     * Set by socket disconnect codes 3, 4 and 5 and cleared by a successful registration; while it
     * is true a network type change does not trigger a reconnect.
     */
    private boolean isOFFLine;

    /**
     * 声音播放
     */
    private int maxVolume, curVolume;
    /**
     * At most one stream plays at a time, on STREAM_SYSTEM; sourceid_start and sourceid_end hold
     * the ids that load returns.
     */
    private SoundPool pool;
    private int sourceid_start, sourceid_end;

    /**
     * Static, so every instance of the service shares it. release() and the disconnect callback
     * shut it down, and only initSocketConnection creates a new one.
     */
    private static ExecutorService exec = Executors.newCachedThreadPool();
    /**
     * Built with no Looper argument during field setup, so its messages run on the thread that
     * creates the service.
     */
    private MyHandler handler = new MyHandler();

    /**
     * 方控
     */
    private IVoiceRemoteService iVoiceRemoteService;           //方控
    /**
     * Created and registered only on host devices; onDestroy unregisters it under the same check.
     */
    private RemoteControllerBroadcastReceiver remoteControllerBroadcastReceiver;

    //同步阻塞，等待服务器返回结果后再继续执行
    private CountDownLatch begin;


    @Override
    public void onCreate() {
        super.onCreate();
        audioWrapper = AudioWrapper.getInstance();
        networkWrapper = NetworkWrapper.getInstance();
        // Saves the starting network type so that netWorkReceiver can tell a real switch from a
        // repeated broadcast.
        currentType = NetworkUtils.getNetworkType(this.getApplicationContext());
        // Read once here and passed as both the left and right volume to SoundPool.play in
        // playSoundTips.
        maxVolume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        pool = new SoundPool(1, AudioManager.STREAM_SYSTEM, 5);
        sourceid_start = pool.load(this, R.raw.sfx_success, DEFAULT_VOICE);
        sourceid_end = pool.load(this, R.raw.one_short, DEFAULT_VOICE);
        // Listeners go in before any connection attempt, so the first socket and audio events
        // already have handlers.
        initListener();
        //注册方控
        if (SystemInfo.isHostDevice()) {
            registerRemoteControllerReceiver();
            VoiceMessage.bindRemoteService(getApplicationContext());
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkReceiver, filter);
        // Host devices join the last room after 5000 ms through INIT_CONNECTION; other devices
        // wait for a command or a binder call.
        if (SystemInfo.isHostDevice()) {
            sendMsg("Will join last Chat room automatically after 5s......");
            handler.sendEmptyMessageDelayed(INIT_CONNECTION,5000);
        }
        Slog.i(TAG,"Service onCreate");
    }

    /**
     * 初始化所有回调接口
     */
    private void initListener() {
        networkWrapper.setSocketConnectionListener(new NetworkWrapper.SocketConnectionListener() {
            @Override
            public void disconnect(int code) {
                // A lost connection always drops registration. It also releases the socket and
                // stops exec, so that the next initSocketConnection builds a fresh pool.
                isRegisterSuccess = false;
                Slog.w(TAG, "Socket DisConnect: " + code);
                sendMsg("Socket DisConnect: " + code);

                networkWrapper.releaseSocketAndTasks();
                if (!exec.isShutdown()) {
                    exec.shutdownNow();
                    Slog.w(TAG, "release current Main Thread Pool In " + Thread.currentThread().getName());
                }
                // Code 1 retries after 5000 ms if still online. Codes 2 to 5 cancel any pending
                // reconnect, and codes 3 to 5 also set isOFFLine so netWorkReceiver will not
                // rejoin. Other codes only fall through to the reset below.
                switch (code) {
                    case 1:
                        if (NetworkUtils.isOnline(getApplicationContext())) {
                            sendMsg("ReConnect Socket after 5s......");
                            Slog.d(TAG, "ReConnect Socket after 5s......");
                            //重新请求服务器更新聊天室
                            handler.sendEmptyMessageDelayed(INIT_CONNECTION, 5000);
                        } else {
                            Slog.w(TAG, "NO NetWork");
                        }
                        break;
                    case 2:
                        addVoice("切换聊天室");
                        handler.removeMessages(INIT_CONNECTION);
                        break;
                    case 3:
                        addVoice("退出聊天室");
                        handler.removeMessages(INIT_CONNECTION);
                        isOFFLine = true;
                        break;
                    case 4:
                        handler.removeMessages(INIT_CONNECTION);
                        isOFFLine = true;
                        break;
                    case 5:
                        sendMsg("You have been forced to kick off line!!!");
                        handler.removeMessages(INIT_CONNECTION);
                        isOFFLine = true;
                        break;
                }

                isTalkingNow = false;
            }

            @Override
            public void connected() {
                Slog.v(TAG, "Socket(" + Config.SERVER_IP + " , " + Config.SERVER_TCP_PORT + ") Connect Success");
                sendMsg("Socket(" + Config.SERVER_IP + " , " + Config.SERVER_TCP_PORT + ") Connect Success");
            }

            @Override
            public void registered(boolean isSuccess, String msg) {
                // The registration result is stored before countDown(), so a joinChatRoom caller
                // released by that call reads this value.
                isRegisterSuccess = isSuccess;
                if (isRegisterSuccess) {
                    //加入聊天室状态报告语音
                    addVoice("加入聊天室成功");
                    // Saved only on success, so a failed registration leaves any earlier stored
                    // value as it was.
                    SPUtils.put(getApplicationContext(), "isRegisted", isRegisterSuccess);
                    isOFFLine = false;
                }
                Slog.i(TAG, msg);
                sendMsg(msg);
                countDown();
            }

            @Override
            public void onResponse(int code) {
                Slog.v(TAG, "!!! TCP MESSAGE IS COMING !!! Code: " + code);
                // 21 means the talk request was granted and starts recording over the socket's
                // datagram channel, while 20 only reports a refusal. Codes 30 and 31 both stop
                // recording, whatever the server allowed.
                switch (code) {
                    case 20:
                        sendMsg("Server don't allow to talk!!!", code);
                        Slog.w(TAG, "Server don't allow to talk!!!");
                        break;
                    case 21:
                        sendMsg("Server allow to to talk", code);
                        Slog.i(TAG, "Server allow to talk");
                        isTalkingNow = true;
                        audioWrapper.startRecord(networkWrapper.getDatagramSocket());
                        break;
                    case 30:
                        sendMsg("Server don't allow to stop talk!!!", code);
                        Slog.w(TAG, "Server don't allow to stop talk!!!");
                        audioWrapper.stopRecord();
                        isTalkingNow = false;
                        break;
                    case 31:
                        sendMsg("Server allow to stop talk", code);
                        Slog.i(TAG, "Server allow to stop talk");
                        audioWrapper.stopRecord();
                        isTalkingNow = false;
                        break;
                    case 40:
                        sendMsg("Stop to Receiving Voice Data!!!", code);
                        stopReceiving();
                        // Restores the volume saved at code 41. For example, music at 8 is saved
                        // and lowered to 1 on 41, then set back to 8 here; at 0 or 1 it is never
                        // touched.
                        if(curVolume>1){
                            setVolume(curVolume);
                        }
                        isTalkingNow = false;
                        break;
                    case 41:
                        sendMsg("Voice Data is Coming, Start to Receiving Voice Data!!!", code);
                        curVolume = getVolume();
                        if(curVolume>1){
                            setVolume(1);
                        }
                        isTalkingNow = true;
                        startReceiving();
                        break;

                    case 81:
                        // Drops the socket and pool like disconnect, but without a spoken notice,
                        // and isOFFLine is left unchanged.
                        sendMsg("You have been forced to kick off line!!!");
                        release();
                        break;

                }
            }
        });

        audioWrapper.setAudioRecorderListener(new AudioRecorder.RecorderListener() {
            @Override
            public void readyToRecord() {
                //发送语音请求接收提示音
                playSoundTips(1);
                // Plays the start tone, then blocks the calling thread for 800 ms before
                // readyToRecord returns.
                try {
                    Thread.sleep(800);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void stopToRecord() {
            }
        });
        audioWrapper.setAudioReceiverListener(new AudioReceiver.ReceivingListener() {
            @Override
            public void readyToReceiving() {
                //接收语音前提示音
                playSoundTips(1);
            }

            @Override
            public void stopToReceiving() {
                //接收语音后提示音
                playSoundTips(2);
            }
        });
    }

    private void bindVoiceService() {
        Intent intent = new Intent();
        intent.setAction("action.service.voiceservice");
        //绑定跨服务，必须设置包名
        intent.setPackage("com.autonavi.dog.recorder");
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * The mic start and stop actions are handled by RemoteControllerBroadcastReceiver, not by this
     * service.
     */
    private void registerRemoteControllerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("action.dog.notice.micstart");
        intentFilter.addAction("action.dog.notice.micstop");
        remoteControllerBroadcastReceiver = new RemoteControllerBroadcastReceiver();
        registerReceiver(remoteControllerBroadcastReceiver, intentFilter);
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            //通过binder拿到IRemoteService
            iVoiceRemoteService = IVoiceRemoteService.Stub.asInterface(iBinder);
            Slog.v(TAG, "Connect VoiceRemoteService Success!");
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Slog.v(TAG, "VoiceRemoteService DisConnected!");
        }
    };

    /**
     * 请求服务器IP Port
     */
    private void requestHostIPAndPort() {
        Slog.i(TAG, "AB ---requestHostIPAndPort调用");
        // Cancels a pending socket retry, so the old address is not used while a new one is being
        // fetched.
        handler.removeMessages(RESTART_SOCKET);
        NetWork netWork = new NetWork();
        ParametersUtil parametersUtil = ParametersUtil.getInstance(getApplicationContext());
        HashMap<String, Object> params = parametersUtil.getHostIPAndPortRequestParams();
        String userID = getUserID();
        // UserId is sent as 0 when no user id is stored yet, or as the stored string otherwise.
        params.put("UserId", TextUtils.isEmpty(userID) ? 0 : userID);
        // ThePlatform is "3" for host devices and "2" for all others.
        params.put("ThePlatform", SystemInfo.isHostDevice() ? "3" : "2");
        // The JSON object is built only for the log line; the request itself sends the params map.
        JSONObject json_params = JsonParseUtil.buildJsonObject(params);
        Slog.i(TAG, "Request Params: " + json_params.toString());
        netWork.request(Config.POST_URL, NetWork.METHOD.POST, params, new NetWork.RequestListener() {
            @Override
            public void onResponse(String jsonStr) {
                Slog.i(jsonStr);
                sendMsg(jsonStr);
                if (TextUtils.isEmpty(jsonStr)) {
                    Slog.e(TAG, "response data is null");
                } else {
                    try {
                        JSONObject json = new JSONObject(jsonStr);
                        // A negative Status wakes a waiting joinChatRoom right away. Only -104 on
                        // a host device and -95 stop here; other negative statuses still go on to
                        // read the fields below.
                        int code = json.getInt("Status");
                        if (code < 0) {
                            countDown();
                            if (code == -104 && SystemInfo.isHostDevice()) {                       //用户未绑定设备
                                Slog.e(TAG, "User Not Bind Device");
                                return;
                            }
                            if (code == -95) {                           //用户没有任何聊天室记录
                                Slog.e(TAG, "NOT JOIN ANY ROOM");
                                return;
                            }
                        }
                        // These fields are static and global. If a key is missing, getString or
                        // getInt throws, which is caught below and counts down.
                        Config.SERVER_IP = json.getString("Ip");
                        Config.SERVER_TCP_PORT = json.getInt("Port");
                        Config.GROUP_ID = json.getString("GroupId");
                        Config.USEER_ID = json.getString("UserId");
                        // An empty Ip or a Port of 0 rejects the reply, and so does an empty
                        // GroupId or UserId. Only a full reply starts the socket, and it first
                        // stores the server's UserId.
                        if (!(TextUtils.isEmpty(Config.SERVER_IP) || Config.SERVER_TCP_PORT == 0)) {
                            if (!(TextUtils.isEmpty(Config.GROUP_ID) || TextUtils.isEmpty(Config.USEER_ID))) {
                                setUserID(Config.USEER_ID);
                                initSocketConnection();//socket连接
                            } else {
                                Slog.e(TAG, "GroupID or UserID is Null.");
                                sendMsg("GroupID or UserID is Null !!!");
                                countDown();
                            }
                        } else {
                            Slog.e(TAG, "Get Server IP or Port is Error!!");
                            countDown();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        countDown();
                    }
                }
            }

            @Override
            public void onError(Exception exception) {
                // Counts down first so a blocked join returns at once. It then retries after 3000
                // ms when online; when offline it only speaks a notice and waits for
                // netWorkReceiver.
                countDown();
                sendMsg(exception.toString());
                if (NetworkUtils.isOnline(getApplicationContext())) {
                    sendMsg("Prepare to Re request IP Server after 3s");
                    //重新请求服务器更新聊天室
                    handler.sendEmptyMessageDelayed(INIT_CONNECTION, 3000);
                    Slog.e(TAG, exception.toString());
                    Slog.d(TAG, "Prepare to Re request IP Server after 3s");
                } else {
                    addVoice("网络已断开");
                }
            }
        });
    }

    private void initSocketConnection() {
        // An offline check here also counts down, so a joinChatRoom waiter is not left blocked.
        if (!NetworkUtils.isOnline(getApplicationContext())) {                //先查询网络状态，网络可用再启动socket
            Slog.e(TAG, "Current Network is offline");
            countDown();
            return;
        }

        // The pool may have been shut down by release() or disconnect, and execute on a shut-down
        // pool would be rejected.
        if (exec.isShutdown()) {
            exec = Executors.newCachedThreadPool();
        }
        exec.execute(new Runnable() {
            @Override
            public void run() {
                // The socket starts off the main thread. On success, register() reports back
                // through the registered callback, which counts down.
                if (networkWrapper.startSocket()) {
                    networkWrapper.register();
                } else {
                    // On failure, RESTART_SOCKET retries only the socket after 5000 ms and only
                    // while online, reusing the address in Config.
                    countDown();
                    if (NetworkUtils.isOnline(getApplicationContext())) {
                        sendMsg("Init SocketConnection Fail, ReStart Socket after 2s");
                        Slog.w(TAG, "Init SocketConnection Fail, ReStart Socket after 2s");
                        handler.sendEmptyMessageDelayed(RESTART_SOCKET, 5000);
                    }
                }
            }
        });
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Each bind gets a new RemoteService, and all of them act on this service's shared state.
        return new RemoteService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent gives -1, which matches no case in handleCommand.
        int cmd = -1;
        if (intent != null) {
            cmd = intent.getIntExtra("cmd", -1);
        }
        Slog.i(TAG, "onStartCommand: CMD --> " + cmd);

        handleCommand(cmd, intent);

        return super.onStartCommand(intent, START_FLAG_REDELIVERY, startId);
    }

    private void handleCommand(int cmd, Intent intent) {
        switch (cmd) {
            // Command 0 asks to talk only when registered, and otherwise speaks a notice. Command
            // 1 always sends the stop request.
            case 0:
                //如果已注册
                if (isRegisterSuccess) {
                    startRecording();
                } else {
                    addVoice("未加入聊天室");
                    sendMsg("未加入聊天室,请重新加入");
                }

                break;
            case 1:
                    stopRecording();
                break;

            case 4:
                // Here intent is non-null, because only a non-null intent can yield a cmd other
                // than -1.
                roomID = intent.getIntExtra("roomID", 0);
                userID = intent.getStringExtra("userID");
                handler.sendEmptyMessage(RE_ONLINE);
                break;
            case 5:
                handler.sendEmptyMessage(INIT_CONNECTION);
                break;
            case 6:
                int rid = intent.getIntExtra("roomID", 0);
                String uid = intent.getStringExtra("userID");
                //防止服务器接收到多次不必要的相同请求
                if (rid == getRoomID() && isRegisterSuccess) {
                    Slog.w(TAG, "No Change, Please do not repeat to join");
                } else {
                    setRoomID(rid);
                    setUserID(uid);
                    // Removing a queued INIT_CONNECTION first leaves at most one pending address
                    // request.
                    handler.removeMessages(INIT_CONNECTION);
                    handler.sendEmptyMessage(INIT_CONNECTION);
                }
                break;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        release();
        unregisterReceiver(netWorkReceiver);
        if (SystemInfo.isHostDevice()) {
            // The receiver exists only on host devices, matching the registration in onCreate.
            unregisterReceiver(remoteControllerBroadcastReceiver);
            if (iVoiceRemoteService != null) {
                unbindService(serviceConnection);
            }
        }
        Slog.i(TAG,"Service onDestroy");
    }

    private void release() {
        // Clears registration but leaves isOFFLine alone, so a later network type change can still
        // reconnect.
        isRegisterSuccess = false;
        networkWrapper.releaseSocketAndTasks();
        if (!exec.isShutdown()) {
            exec.shutdownNow();
            Slog.w(TAG, "release current Main Thread Pool In " + Thread.currentThread().getName());
        }
    }

    private void startRecording() {
        if (networkWrapper != null) {
            // networkWrapper.prepare() runs off the calling thread; recording starts only when
            // onResponse receives code 21.
            exec.execute(new Runnable() {
                @Override
                public void run() {
                    networkWrapper.prepare();
                }
            });
        }
    }

    private void stopRecording() {
        if (networkWrapper != null) {
            // execute can throw, for example when exec was shut down by release() or disconnect,
            // so the failure is logged instead of reaching the caller.
            try {
                exec.execute(new Runnable() {
                    @Override
                    public void run() {
                        networkWrapper.teardown();
                    }
                });

            } catch (Exception e) {
                Slog.e(TAG, "AB stopRecording捕获异常:" + e.getMessage());
            }
        }
    }

    private void startReceiving() {
        if (audioWrapper != null) {
            // Playback uses the same datagram socket that recording sends on.
            audioWrapper.startListen(networkWrapper.getDatagramSocket());
        }
    }

    private void stopReceiving() {
        if (audioWrapper != null) {
            audioWrapper.stopListen();
        }
    }

    /**
     * Its methods run on binder threads, not on the main thread where MyHandler and the receivers
     * run.
     */
    private final class RemoteService extends ICloudChatService.Stub {

        @Override
        public void startRecord() throws RemoteException {
            //如果已注册
            if (isRegisterSuccess) {
                startRecording();
            } else {
                sendMsg("用户未注册语音服务,请先注册");
                // An unregistered caller triggers a rejoin after 3000 ms, replacing any join that
                // is already queued.
                handler.removeMessages(INIT_CONNECTION);
                handler.sendEmptyMessageDelayed(INIT_CONNECTION, 3000);
            }
        }

        @Override
        public void stopRecord() throws RemoteException {
            stopRecording();
        }

        @Override
        public void startListening() throws RemoteException {
            startReceiving();
        }

        @Override
        public void stopListening() throws RemoteException {
            stopReceiving();
        }

        @Override
        public boolean isTalking() throws RemoteException {
            Slog.d(TAG, "IS TALKING NOW: " + isTalkingNow);
            return isTalkingNow;
        }

        /**
         * Returns true at once when the room matches and registration holds. Otherwise it releases
         * the current session, stores the new ids and blocks until the join finishes.
         */
        public boolean joinChatRoom(int roomID, String userID) throws RemoteException {
            //防止服务器接收到多次不必要的相同请求
            if (roomID == getRoomID() && isRegisterSuccess) {
                Slog.w(TAG, "No Change, Please do not repeat to join");
            } else {
                Slog.i(TAG, "join Chat Room by Remote");
                release();
                setRoomID(roomID);
                setUserID(userID);
                // The latch is made before INIT_CONNECTION is posted, so a quick response counts it
                // down rather than an older latch or none.
                begin = new CountDownLatch(1);
                handler.sendEmptyMessage(INIT_CONNECTION);

                try {
                    // Blocks the binder thread until countDown() is called: on registration
                    // callback, on any failed or negative-status IP response, on request error,
                    // or when the network is offline or the socket fails to start.
                    begin.await();
                } catch (InterruptedException e) {
                    Slog.e(TAG, e.toString());
                }
                // For example, joining room 7 while in room 3 clears registration in release(). If
                // the server then answers -95, countDown wakes this thread and false is returned.
                return isRegisterSuccess;
            }

            return true;
        }

        public void changeToDevice() throws RemoteException {
        }

    }


    private int getVolume() {
        // The current STREAM_MUSIC index, saved when incoming voice starts (code 41).
        int volume = ((AudioManager) getSystemService(Context.AUDIO_SERVICE))
                .getStreamVolume(AudioManager.STREAM_MUSIC);
        return volume;
    }

    private void setVolume(int volume) {
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        Slog.i(TAG, "volume="+ am.getStreamMaxVolume(AudioManager.STREAM_MUSIC) + ",set volume is " + volume);
        // FLAG_PLAY_SOUND makes the platform play its volume-change sound along with the change.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager.FLAG_PLAY_SOUND);

    }


    /**
     * @param type 提示音类型，1开始，2结束
     */
    private void playSoundTips(int type) {

        // Type 1 plays the start tone on every device. Any other type plays the end tone, but only
        // on non-host devices, with no loop and at normal rate.
        if (pool != null) {
            if (type == 1) {
                pool.play(sourceid_start, maxVolume, maxVolume, 1, 0, 1.0f);
            } else  if (!SystemInfo.isHostDevice()){
                pool.play(sourceid_end, maxVolume, maxVolume, 1, 0, 1.0f);
            }
        }

    }

    private void sendMsg(String msg, int code) {
    }

    private void sendMsg(String msg) {
    }

    public void addVoice(String voice) {
        // Only host devices send spoken notices through VoiceMessage; other devices only log the
        // text.
        if (!SystemInfo.isHostDevice()) {
            Slog.d(TAG, "Current Device is not LeCheBao, needn't voice report");
        } else {
            VoiceMessage.sendMessage(getApplicationContext(), voice);
        }
    }

    /**
     * 接收网络状态的广播动作
     */
    private BroadcastReceiver netWorkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // When online with a new type and not offline by server code, it releases audio and
            // the socket, then rejoins after 3000 ms. currentType changes only in that branch, so
            // a switch made while isOFFLine is still seen later.
            if (NetworkUtils.isOnline(context)) {
                int type = NetworkUtils.getNetworkType(context);
                if (currentType != type) {
                    if (!isOFFLine) {
                        currentType = type;
                        audioWrapper.release();
                        release();
                        handler.removeMessages(INIT_CONNECTION);
                        handler.sendEmptyMessageDelayed(INIT_CONNECTION, 3000);
                    }
                }
                Slog.d(TAG, NetworkUtils.getNetworkStringByType(type));
            } else {
                // Setting -1 makes the next online broadcast count as a switch. For example, wifi,
                // then no network, then mobile triggers a rejoin.
                currentType = -1;
                audioWrapper.release();
                release();
                sendMsg("No NetWork", 1);
                Slog.e(TAG, "No NetWork");
            }
        }
    };


    private void countDown() {
        // begin exists only after a joinChatRoom call, so other flows count down nothing; extra
        // calls on a latch already at zero have no effect.
        if (begin != null) {
            begin.countDown();
        }
    }


    public void setRoomID(int roomID) {
        this.roomID = roomID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserID() {
        return userID;
    }

    public int getRoomID() {
        return roomID;
    }


    /**
     * 这里所有Handler包含外部类非静态常量，当搬到其他activity或者service中时
     * 需要外部类也同时搬过去
     */
    private final class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {

            // Both INIT_CONNECTION and RE_ONLINE install new listeners, which replace the earlier
            // ones, before requesting the address.
            switch (msg.what) {
                case INIT_CONNECTION:                        //请求服务器IP端口
                    initListener();
                    requestHostIPAndPort();
                    break;
                case RESTART_SOCKET:
                    initSocketConnection();
                    break;
                case RE_ONLINE:                             //恢复挂车，需要通知语音服务器断开重新上线
                    initListener();
                    requestHostIPAndPort();
                    break;


            }
        }
    }


}
