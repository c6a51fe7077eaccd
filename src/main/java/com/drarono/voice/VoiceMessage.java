/*
 * Delivers text messages to a separate voice package, either by calling a bound remote service or
 * by sending a broadcast. init or bindRemoteService stores a context in shared static state. Once
 * the binding connects, MyConnect stores the service interface, and sendMessage then calls it
 * directly with the OTHER category. Until then, sendMessage falls back to a broadcast that carries
 * the text under CONTENT.
 */
package com.drarono.voice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

public class VoiceMessage {

    private static final String TAG = "Voice";

    private static IVoiceRemoteService iVoiceRemoteService = null;

    private static Context mContext = null;

    /**
     * A single shared instance, so destory unbinds the same connection object that
     * bindRemoteService bound.
     */
    private static MyConnect myConnect = new MyConnect();

    public static void init(Context ctx) {
        mContext = ctx;
    }

    public static void bindRemoteService(Context ctx) {
        mContext = ctx;

        Intent voice = new Intent();
        voice.setAction("action.service.voiceservice");
        voice.setPackage("com.drarono.voice");

        mContext.bindService(voice, myConnect, Context.BIND_AUTO_CREATE);
    }

    public static void destory() {
        mContext.unbindService(myConnect);
    }

    /**
     * 已绑定远程服务时直接调用服务, 否则以广播发送
     */
    public static void sendMessage(Context mContext, String msg) {
        if (!TextUtils.isEmpty(msg)) {
            if (iVoiceRemoteService != null) {
                try {
                    iVoiceRemoteService.addVoiceMessage(Const.OTHER, msg);
                } catch (RemoteException e) {
                    // A failed remote call is only logged, and the message is not retried as a
                    // broadcast.
                    e.printStackTrace();
                }
            } else {
                Intent voice = new Intent();
                voice.setAction("action.intent.VOICE");
                voice.setPackage("com.drarono.voice");
                voice.putExtra(Const.CONTENT, msg);
                mContext.sendBroadcast(voice);
            }
        }
    }

    public static void sendMessage(String msg) {
        // Without a context stored by init or bindRemoteService, the message is dropped.
        if (mContext != null) {
            sendMessage(mContext, msg);
        }

    }

    private final static class MyConnect implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // From this point on, sendMessage makes a direct call instead of broadcasting.
            iVoiceRemoteService = IVoiceRemoteService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    }

}
