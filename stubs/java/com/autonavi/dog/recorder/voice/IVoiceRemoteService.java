/*
 * Stand-in for the voice service interface of another app on the car unit
 * (package com.autonavi.dog.recorder, action "action.service.voiceservice"), which is not served:
 * only the members CloudChatService calls. Its binder is taken as a local one.
 */
package com.autonavi.dog.recorder.voice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IVoiceRemoteService extends IInterface {

    void addVoiceMessage(int type, String msg) throws RemoteException;

    abstract class Stub extends Binder implements IVoiceRemoteService {
        private static final String DESCRIPTOR = "com.autonavi.dog.recorder.voice.IVoiceRemoteService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from another process gives null here, where an AIDL-generated Stub wraps it in
         * a proxy.
         */
        public static IVoiceRemoteService asInterface(IBinder obj) {
            return obj == null ? null : (IVoiceRemoteService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
