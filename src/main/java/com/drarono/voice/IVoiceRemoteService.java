/*
 * Defines a one-method Binder interface that carries a message type and text across processes.
 * Callers get an instance from Stub.asInterface; a Proxy turns the call into a Parcel and a
 * transaction, and the service's Stub.onTransact reads it back and calls its own addVoiceMessage.
 * Proxy writes the token, the int and then the string, and onTransact reads them in that order, so
 * any change must keep both sides the same.
 */
package com.drarono.voice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The voice (speech) service of the car unit, bound by VoiceMessage: addVoiceMessage(type, text)
 * speaks the text; type is one of Const.EYES, TRAFFIC, OTHER.
 */
public interface IVoiceRemoteService extends IInterface {

    void addVoiceMessage(int type, String msg) throws RemoteException;

    abstract class Stub extends Binder implements IVoiceRemoteService {
        private static final String DESCRIPTOR = "com.drarono.voice.IVoiceRemoteService";
        /**
         * The only transaction code handled here; anything else falls through to Binder's own
         * handling.
         */
        static final int TRANSACTION_addVoiceMessage = IBinder.FIRST_CALL_TRANSACTION;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IVoiceRemoteService asInterface(IBinder obj) {
            if (obj == null)
                return null;
            // In the process that owns the Stub this returns the Stub itself, so calls skip the
            // Parcel round trip; elsewhere it is null and a Proxy wraps the binder.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IVoiceRemoteService)
                return (IVoiceRemoteService) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == TRANSACTION_addVoiceMessage) {
                // Rejects a Parcel whose interface token is not this descriptor before any field
                // is read.
                data.enforceInterface(DESCRIPTOR);
                addVoiceMessage(data.readInt(), data.readString());
                // Tells the Proxy's readException that the call ended normally.
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements IVoiceRemoteService {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void addVoiceMessage(int type, String msg) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(type);
                    data.writeString(msg);
                    // Flags 0 makes the call two-way: it blocks until the service has run
                    // addVoiceMessage and filled the reply.
                    remote.transact(TRANSACTION_addVoiceMessage, data, reply, 0);
                    // Rethrows on this side an exception the service wrote into the reply.
                    reply.readException();
                } finally {
                    // Both Parcels come from Parcel.obtain's pool, so they are returned even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
