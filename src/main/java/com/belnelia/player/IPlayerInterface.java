/*
 * Defines the player's binder interface by hand, in the shape aidl produces. A service extends
 * Stub, whose onTransact unpacks each call and runs the method. Callers get a Proxy from
 * asInterface, which packs each call into a transaction. Both sides use the same five codes and
 * the DESCRIPTOR token, so they must change together. A boolean travels as the int 1 or 0.
 */
package com.belnelia.player;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The player service's interface, as aidl would give it: the state of the playing video for the
 * DLNA renderer, and pulling the player back. Times are in ms; the status codes are
 * PlayerManager's (0 playing, 1 paused, 2 complete, 3 error, -1 none).
 */
public interface IPlayerInterface extends IInterface {

    /**
     * Every transaction starts with this token; enforceInterface on the Stub side rejects a parcel
     * that carries another one, and queryLocalInterface finds a local Stub by it.
     */
    String DESCRIPTOR = "com.belnelia.player.IPlayerInterface";

    int getPlayStatus() throws RemoteException;

    boolean isPlaying() throws RemoteException;

    int getDuration() throws RemoteException;

    int getCurrentPosition() throws RemoteException;

    void pullBack() throws RemoteException;

    abstract class Stub extends Binder implements IPlayerInterface {

        /**
         * The Proxy sends these same constants, so each method's code must stay unique and
         * identical on both sides.
         */
        static final int TRANSACTION_getPlayStatus = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_isPlaying = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getDuration = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_getCurrentPosition = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_pullBack = IBinder.FIRST_CALL_TRANSACTION + 4;

        public Stub() {
            // Registers this object under DESCRIPTOR, so asInterface in the same process gets it
            // back directly.
            attachInterface(this, DESCRIPTOR);
        }

        public static IPlayerInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // In the service's own process this returns the Stub itself and calls skip parcels
            // entirely; across processes it returns null and a Proxy wraps the binder.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IPlayerInterface) {
                return (IPlayerInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Asks only for the descriptor, so it is answered without the token check the
                // other codes make.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getPlayStatus:
                    data.enforceInterface(DESCRIPTOR);
                    int status = getPlayStatus();
                    reply.writeNoException();
                    reply.writeInt(status);
                    return true;
                case TRANSACTION_isPlaying:
                    data.enforceInterface(DESCRIPTOR);
                    boolean playing = isPlaying();
                    reply.writeNoException();
                    // Written as 1 or 0 and read back by the Proxy as "not 0".
                    reply.writeInt(playing ? 1 : 0);
                    return true;
                case TRANSACTION_getDuration:
                    data.enforceInterface(DESCRIPTOR);
                    int duration = getDuration();
                    reply.writeNoException();
                    reply.writeInt(duration);
                    return true;
                case TRANSACTION_getCurrentPosition:
                    data.enforceInterface(DESCRIPTOR);
                    int position = getCurrentPosition();
                    reply.writeNoException();
                    reply.writeInt(position);
                    return true;
                case TRANSACTION_pullBack:
                    data.enforceInterface(DESCRIPTOR);
                    pullBack();
                    reply.writeNoException();
                    return true;
                default:
                    // Codes this interface does not know go to Binder's own handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IPlayerInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /** Runs one call and returns its reply, read before being recycled by the caller. */
            private Parcel call(int code, Parcel data) throws RemoteException {
                // On success the reply goes to the caller, who must recycle it after reading; on
                // failure it is recycled here before the rethrow. data is recycled in every case,
                // so callers must not use it afterwards.
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception the remote side wrote; writeNoException on the Stub
                    // side writes none, so a normal reply passes.
                    reply.readException();
                    return reply;
                } catch (RemoteException | RuntimeException e) {
                    reply.recycle();
                    throw e;
                } finally {
                    data.recycle();
                }
            }

            private int callInt(int code) throws RemoteException {
                // No method takes arguments, so each call sends an empty parcel apart from the
                // token.
                Parcel reply = call(code, Parcel.obtain());
                try {
                    return reply.readInt();
                } finally {
                    reply.recycle();
                }
            }

            @Override
            public int getPlayStatus() throws RemoteException {
                return callInt(TRANSACTION_getPlayStatus);
            }

            @Override
            public boolean isPlaying() throws RemoteException {
                return callInt(TRANSACTION_isPlaying) != 0;
            }

            @Override
            public int getDuration() throws RemoteException {
                return callInt(TRANSACTION_getDuration);
            }

            @Override
            public int getCurrentPosition() throws RemoteException {
                return callInt(TRANSACTION_getCurrentPosition);
            }

            @Override
            public void pullBack() throws RemoteException {
                // pullBack has no result, so the reply is recycled at once; a remote failure still
                // surfaces through readException in call.
                call(TRANSACTION_pullBack, Parcel.obtain()).recycle();
            }
        }
    }
}
