/*
 * Binder contract for three calls. A Proxy call writes the interface token and arguments,
 * transacts, then reads the exception marker and any result; the Stub's onTransact checks the
 * token, runs the implementation and writes the exception marker followed by the result. Both
 * sides must agree on the transaction codes and on the order in which values are written and read.
 */
package com.belnelia.tvliveremote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * TVLiveService's interface, as aidl would give it: the agent's log callback and the addresses of
 * the phones that talk to the TV.
 */
public interface IServiceInterface extends IInterface {

    String DESCRIPTOR = "com.belnelia.tvliveremote.IServiceInterface";

    void addLogCallback(IAgentInterface callback) throws RemoteException;

    void removeLogCallback() throws RemoteException;

    List getClientAddr() throws RemoteException;

    abstract class Stub extends Binder implements IServiceInterface {

        /**
         * Codes count up from FIRST_CALL_TRANSACTION, and a call is dispatched by its number
         * alone, so both peers must number the calls the same way.
         */
        static final int TRANSACTION_addLogCallback = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_removeLogCallback = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_getClientAddr = IBinder.FIRST_CALL_TRANSACTION + 2;

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IServiceInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IServiceInterface) {
                return (IServiceInterface) local;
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
                // INTERFACE_TRANSACTION is the framework's descriptor query, answered with
                // DESCRIPTOR.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_addLogCallback:
                    // enforceInterface throws SecurityException when the caller's token differs
                    // from DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    // A null binder from the caller reaches the implementation as a null callback.
                    addLogCallback(IAgentInterface.Stub.asInterface(data.readStrongBinder()));
                    reply.writeNoException();
                    return true;
                case TRANSACTION_removeLogCallback:
                    data.enforceInterface(DESCRIPTOR);
                    removeLogCallback();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getClientAddr:
                    data.enforceInterface(DESCRIPTOR);
                    List result = getClientAddr();
                    reply.writeNoException();
                    // The exception marker goes first, then the list, matching the order in which
                    // the Proxy reads them.
                    reply.writeList(result);
                    return true;
                default:
                    // Codes not handled above go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        private static class Proxy implements IServiceInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void addLogCallback(IAgentInterface callback) throws RemoteException {
                // Parcels come from the system pool and are recycled in finally, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // A null callback is sent as a null binder.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    mRemote.transact(TRANSACTION_addLogCallback, data, reply, 0);
                    // readException rethrows an exception that the service side wrote into the
                    // reply.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void removeLogCallback() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_removeLogCallback, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public List getClientAddr() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_getClientAddr, data, reply, 0);
                    reply.readException();
                    // List elements are rebuilt with the Proxy's class loader.
                    return reply.readArrayList(getClass().getClassLoader());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
