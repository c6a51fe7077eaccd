package com.drarono.audio.data.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drarono.audio.service.CloudChatService;

/**
 * The car unit's steering-wheel talk key: press (micstart) and release (micstop) start and stop
 * talking through CloudChatService's commands 0 and 1.
 */
public class RemoteControllerBroadcastReceiver extends BroadcastReceiver {

    public static final String ACTION_MIC_START = "action.dog.notice.micstart";
    public static final String ACTION_MIC_STOP = "action.dog.notice.micstop";

    @Override
    public void onReceive(Context context, Intent intent) {
        // 0 starts talking and 1 stops it. Any other action returns before the service is started.
        int cmd;
        if (ACTION_MIC_START.equals(intent.getAction()))
            cmd = 0;
        else if (ACTION_MIC_STOP.equals(intent.getAction()))
            cmd = 1;
        else
            return;
        Intent service = new Intent(context, CloudChatService.class);
        service.putExtra("cmd", cmd);
        // Every press and every release sends one command, as extra "cmd", to CloudChatService.
        context.startService(service);
    }
}
