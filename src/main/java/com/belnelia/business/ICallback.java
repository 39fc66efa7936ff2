/*
 * Defines the callback a caller hands to a service call, and the binder code that carries it
 * between processes. A Proxy writes the interface token and the arguments into a parcel and sends
 * it synchronously under the method's code. The Stub on the receiving side checks the token, reads
 * the arguments back in the same order and calls its own method. asInterface decides whether a
 * binder is called directly or through a Proxy.
 */
package com.belnelia.business;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The answer of a UtilService call, as aidl would give it: the HTTP result or the downloaded
 * file's path, the error (message and exception class name), and a download's start and progress.
 */
public interface ICallback extends IInterface {

    /**
     * This is the token written first by each Proxy call and the key asInterface looks up, so both
     * sides must carry the same text.
     */
    String DESCRIPTOR = "com.belnelia.business.ICallback";

    void onSuccess(String result) throws RemoteException;

    void onError(String error, String name) throws RemoteException;

    void onBefore() throws RemoteException;

    /** progress from 0 to 1 of total bytes. */
    void onProgress(float progress, long total, int id) throws RemoteException;

    abstract class Stub extends Binder implements ICallback {

        /**
         * A method's code is its offset from FIRST_CALL_TRANSACTION, and both sides must use the
         * same numbering. onTransact's range check ends at onProgress, so a new method needs a new
         * code after it and a wider range.
         */
        static final int TRANSACTION_onSuccess = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_onError = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_onBefore = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_onProgress = IBinder.FIRST_CALL_TRANSACTION + 3;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from the same process yields the object itself, with no parceling. One from
         * another process gets a Proxy, and a null binder gives null.
         */
        public static ICallback asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ICallback) {
                return (ICallback) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the four known ones go to Binder's own handling instead of the switch.
            if (code < TRANSACTION_onSuccess || code > TRANSACTION_onProgress) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the leading token is not DESCRIPTOR; otherwise it
            // moves past the token to the first argument.
            data.enforceInterface(DESCRIPTOR);
            switch (code) {
                case TRANSACTION_onSuccess:
                    onSuccess(data.readString());
                    break;
                case TRANSACTION_onError:
                    onError(data.readString(), data.readString());
                    break;
                case TRANSACTION_onBefore:
                    onBefore();
                    break;
                // Only the onProgress code can reach this branch, since the range check has
                // already removed the rest.
                default:
                    // Java evaluates arguments left to right, so float, long and int are read in
                    // the order the Proxy wrote them.
                    onProgress(data.readFloat(), data.readLong(), data.readInt());
                    break;
            }
            // The caller's readException finds this marker and returns normally.
            reply.writeNoException();
            return true;
        }

        private static class Proxy implements ICallback {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            private Parcel obtain() {
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                return data;
            }

            private void transact(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    // Flags 0 make the call synchronous, so the calling thread waits until the
                    // receiver's method returns.
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception the receiver wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels are recycled on every path, so data must not be used after
                    // transact.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onSuccess(String result) throws RemoteException {
                Parcel data = obtain();
                data.writeString(result);
                transact(TRANSACTION_onSuccess, data);
            }

            @Override
            public void onError(String error, String name) throws RemoteException {
                Parcel data = obtain();
                data.writeString(error);
                data.writeString(name);
                transact(TRANSACTION_onError, data);
            }

            @Override
            public void onBefore() throws RemoteException {
                transact(TRANSACTION_onBefore, obtain());
            }

            @Override
            public void onProgress(float progress, long total, int id) throws RemoteException {
                Parcel data = obtain();
                data.writeFloat(progress);
                data.writeLong(total);
                data.writeInt(id);
                transact(TRANSACTION_onProgress, data);
            }
        }
    }
}
