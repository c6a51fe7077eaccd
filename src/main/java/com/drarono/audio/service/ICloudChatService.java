package com.drarono.audio.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * The binder interface of CloudChatService. The service runs in the app's own process, so the
 * binder handed to a client is the Stub itself.
 */
public interface ICloudChatService extends IInterface {

    void startRecord() throws RemoteException;

    void stopRecord() throws RemoteException;

    void startListening() throws RemoteException;

    void stopListening() throws RemoteException;

    boolean isTalking() throws RemoteException;

    boolean joinChatRoom(int roomID, String userID) throws RemoteException;

    void changeToDevice() throws RemoteException;

    abstract class Stub extends Binder implements ICloudChatService {
        /**
         * attachInterface and queryLocalInterface must use the same descriptor string.
         */
        private static final String DESCRIPTOR = "com.drarono.audio.service.ICloudChatService";

        public Stub() {
            // Registers this Stub under DESCRIPTOR so that asInterface can find it in the same
            // process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ICloudChatService asInterface(IBinder obj) {
            if (obj == null)
                return null;
            // There is no proxy, so a binder from another process gives null here.
            return (ICloudChatService) obj.queryLocalInterface(DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
