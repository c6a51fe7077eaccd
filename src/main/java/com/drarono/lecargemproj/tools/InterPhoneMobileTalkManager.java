/*
 * Lets a room screen talk either from the phone or through the recorder. regist hooks the touch
 * listener and binds CloudChatService, but presses only record after switchAppOrDevice(true)
 * starts the service with the room and user. Recording goes through the bound ICloudChatService
 * when connected and falls back to startService commands otherwise. switchAppOrDevice(false) and
 * unregist both end recording, unbind and stop the service; the former then asks the recorder over
 * HTTP to join.
 */
package com.drarono.lecargemproj.tools;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.drarono.audio.service.CloudChatService;
import com.drarono.audio.service.ICloudChatService;
import com.drarono.lecargemproj.R;
import com.drarono.lecargemproj.constants.RecorderConfig;
import com.drarono.lecargemproj.mode.JsonModelRequest;
import com.drarono.lecargemproj.mode.LeCarModelLoader;
import com.drarono.lecargemproj.result.CreateRoomResult;
import com.drarono.lecargemproj.result.DeviceCommonResult;

import java.util.List;

/**
 * Joins a room screen to CloudChatService: talking from the phone (press and hold controllerSpace)
 * or from the car unit (the phone leaves the voice room and the recorder joins it).
 */
public class InterPhoneMobileTalkManager {
    private static final String TAG = "InterPhoneMobileTalkManager";

    /**
     * Seven volume frames the hint window cycles; amp only grows, so the modulo picks the frame,
     * e.g. amp 9 shows index 2, amp3.
     */
    private static final int[] AMPS = {R.drawable.amp1, R.drawable.amp2, R.drawable.amp3,
            R.drawable.amp4, R.drawable.amp5, R.drawable.amp6, R.drawable.amp7};

    private final Context context;
    private final View controllerSpace;
    private final CreateRoomResult roomInfo;
    private final View hintView;
    private final LeCarModelLoader loader;
    private final String userID;

    private ICloudChatService chatService;
    /**
     * True only after bindService succeeded; it prevents binding twice and makes leave unbind only
     * what was bound.
     */
    private boolean bound;
    /**
     * Starts false, so presses are ignored until switchAppOrDevice(true).
     */
    private boolean isApp;
    /**
     * Set by startTalk and cleared by stopTalk, so stopping twice, or leaving without a press,
     * sends nothing.
     */
    private boolean talking;

    private PopupWindow hintWindow;
    private ImageView volume;
    private int amp;
    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * @param hintView the recording hint to show while talking; null: a window of
     *                 voice_rcd_hint_window over the screen
     * @param userID   the talking user; null: the logged-in user
     */
    public InterPhoneMobileTalkManager(Context context, View controllerSpace, CreateRoomResult roomInfo,
                                       View hintView, LeCarModelLoader loader, String userID) {
        this.context = context;
        this.controllerSpace = controllerSpace;
        this.roomInfo = roomInfo;
        this.hintView = hintView;
        this.loader = loader;
        this.userID = userID != null ? userID : String.valueOf(UserStatus.USERID);
    }

    /**
     * Binding here lets the first press reach the service directly; touches still do nothing until
     * phone mode is chosen.
     */
    public void regist() {
        controllerSpace.setOnTouchListener(touchListener);
        bind();
    }

    public void unregist() {
        controllerSpace.setOnTouchListener(null);
        leave();
    }

    /**
     * @param app true: talk from the phone, which joins the room's voice; false: talk from the car
     *            unit, which joins the room while the phone leaves its voice
     */
    public void switchAppOrDevice(boolean app) {
        isApp = app;
        if (app) {
            Intent intent = new Intent(context, CloudChatService.class);
            // cmd 6 carries the room id and user id; startService keeps the service running apart
            // from the binding, and bind does nothing when already bound.
            intent.putExtra("cmd", 6);
            intent.putExtra("roomID", roomInfo.getChatgroup().getChatGroupId());
            intent.putExtra("userID", userID);
            context.startService(intent);
            bind();
        } else {
            // The phone stops recording, unbinds and stops the service first, so it is out of the
            // voice before the recorder joins.
            leave();
            deviceJoin();
        }
    }

    private void bind() {
        if (!bound)
            bound = context.bindService(new Intent(context, CloudChatService.class), connection,
                    Context.BIND_AUTO_CREATE);
    }

    private void leave() {
        // Comes first so a recording in progress ends while the service can still receive the
        // stop.
        stopTalk();
        if (bound) {
            context.unbindService(connection);
            bound = false;
            // Unbinding does not call onServiceDisconnected, so the reference is cleared here.
            chatService = null;
        }
        // Sent even when unbound, so a service started by cmd 6 also stops.
        context.stopService(new Intent(context, CloudChatService.class));
    }

    private void deviceJoin() {
        String url = "http://" + RecorderConfig.IP + ":8090/chatroom/join?groupID="
                + roomInfo.getChatgroup().getChatGroupId() + "&userID=" + userID;
        // The reply is only logged; a failed join changes neither isApp nor the screen.
        loader.addRequestWithGet(DeviceCommonResult.class, url, null,
                new JsonModelRequest.ResponseListener<DeviceCommonResult>() {
                    @Override
                    public void onResponse(String uri, List<DeviceCommonResult> data) {
                        Slog.i(TAG, "device join: " + data.get(0).getMessage());
                    }

                    @Override
                    public void onErrorResponse() {
                        Slog.w(TAG, "device join failed");
                    }
                });
    }

    private void startTalk() {
        talking = true;
        showHint();
        if (chatService != null) {
            try {
                chatService.startRecord();
                // On success the return skips the fallback; without a connection, or on
                // RemoteException, cmd 0 goes to the service by startService instead.
                return;
            } catch (RemoteException e) {
                Slog.e(TAG, e.toString());
            }
        }
        command(0);
    }

    private void stopTalk() {
        if (!talking)
            return;
        talking = false;
        hideHint();
        if (chatService != null) {
            try {
                chatService.stopRecord();
                return;
            } catch (RemoteException e) {
                Slog.e(TAG, e.toString());
            }
        }
        command(1);
    }

    private void command(int cmd) {
        Intent intent = new Intent(context, CloudChatService.class);
        intent.putExtra("cmd", cmd);
        context.startService(intent);
    }

    private void showHint() {
        // A caller-given hint is only shown and hidden; the volume animation runs only in the
        // built-in window.
        if (hintView != null) {
            hintView.setVisibility(View.VISIBLE);
            return;
        }
        if (hintWindow == null) {
            View content = LayoutInflater.from(context).inflate(R.layout.voice_rcd_hint_window, null);
            volume = (ImageView) content.findViewById(R.id.volume);
            hintWindow = new PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        hintWindow.showAtLocation(controllerSpace.getRootView(), Gravity.CENTER, 0, 0);
        // Runs on the main-looper handler, so frames change on the UI thread; hideHint removes it
        // together with the window.
        handler.post(ampCycle);
    }

    private void hideHint() {
        if (hintView != null) {
            hintView.setVisibility(View.GONE);
        } else if (hintWindow != null) {
            handler.removeCallbacks(ampCycle);
            hintWindow.dismiss();
        }
    }

    private final Runnable ampCycle = new Runnable() {
        @Override
        public void run() {
            volume.setImageResource(AMPS[amp++ % AMPS.length]);
            handler.postDelayed(this, 150);
        }
    };

    private final View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (!isApp)
                return false;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    startTalk();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    stopTalk();
                    break;
            }
            // Consuming the gesture makes the following UP or CANCEL reach this listener, which
            // stops the talk.
            return true;
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the binder; until this runs chatService is null and presses use
            // the command fallback.
            chatService = ICloudChatService.Stub.asInterface(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            chatService = null;
        }
    };
}
