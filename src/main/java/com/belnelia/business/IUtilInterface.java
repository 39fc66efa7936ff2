/*
 * Defines the utility service's remote calls and the binder code that carries them between
 * processes. A caller holds a Proxy, which writes the interface token, then the string arguments
 * in parameter order, then any callback's binder last, and sends the parcel synchronously under
 * the method's code. The service's Stub checks the token, reads the values back in the same order
 * and calls its own implementation. Each callback binder is wrapped with
 * ICallback.Stub.asInterface so that results can travel back. asInterface chooses between calling
 * a same-process object directly and going through a Proxy.
 */
package com.belnelia.business;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * UtilService's interface, as aidl would give it: the server addresses, the agent uploads, the
 * update queries, plain HTTP calls and the app installs that the phone asks for.
 */
public interface IUtilInterface extends IInterface {

    /**
     * This is both the token written at the start of every call and the key for
     * queryLocalInterface, so it must be the same text in the caller's build and the service's
     * build.
     */
    String DESCRIPTOR = "com.belnelia.business.IUtilInterface";

    void getAreaInfo(ICallback callback) throws RemoteException;

    void initUrls() throws RemoteException;

    void postDeviceLog(String data, String mId, String file) throws RemoteException;

    void postBoxInfo(String data, ICallback callback) throws RemoteException;

    void postPeriodic(String data) throws RemoteException;

    void postLagInfo(String data) throws RemoteException;

    void postLogInfo(String data, String file) throws RemoteException;

    void postServiceAlarmInfo(String data) throws RemoteException;

    void downloadApp(String url, String dir, String name, ICallback callback) throws RemoteException;

    void queryUpdateConfig(ICallback callback) throws RemoteException;

    void queryUpdateInfo(String application, String channel, String version, ICallback callback) throws RemoteException;

    void downloadUpdate(String path, ICallback callback) throws RemoteException;

    void installUpdate(String appName, String path) throws RemoteException;

    void simpleGet(String url, ICallback callback) throws RemoteException;

    void simplePost(String url, ICallback callback) throws RemoteException;

    void simpleStringPost(String url, String data, ICallback callback) throws RemoteException;

    void simpleDownload(String url, String path, String name, ICallback callback) throws RemoteException;

    void appDownload(String iP, String packageName, String downloadUrl, String apkName, String logoUrl) throws RemoteException;

    void appUninstall(String packageName) throws RemoteException;

    abstract class Stub extends Binder implements IUtilInterface {

        /**
         * Each method's code is its fixed offset from FIRST_CALL_TRANSACTION, from 0 for
         * getAreaInfo to 18 for appUninstall. Proxy and Stub must use the same numbering, because
         * a shifted code would run a different method with misread arguments. A new method needs a
         * code after 18 and a wider range check in onTransact.
         */
        static final int TRANSACTION_getAreaInfo = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_initUrls = IBinder.FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_postDeviceLog = IBinder.FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_postBoxInfo = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_postPeriodic = IBinder.FIRST_CALL_TRANSACTION + 4;
        static final int TRANSACTION_postLagInfo = IBinder.FIRST_CALL_TRANSACTION + 5;
        static final int TRANSACTION_postLogInfo = IBinder.FIRST_CALL_TRANSACTION + 6;
        static final int TRANSACTION_postServiceAlarmInfo = IBinder.FIRST_CALL_TRANSACTION + 7;
        static final int TRANSACTION_downloadApp = IBinder.FIRST_CALL_TRANSACTION + 8;
        static final int TRANSACTION_queryUpdateConfig = IBinder.FIRST_CALL_TRANSACTION + 9;
        static final int TRANSACTION_queryUpdateInfo = IBinder.FIRST_CALL_TRANSACTION + 10;
        static final int TRANSACTION_downloadUpdate = IBinder.FIRST_CALL_TRANSACTION + 11;
        static final int TRANSACTION_installUpdate = IBinder.FIRST_CALL_TRANSACTION + 12;
        static final int TRANSACTION_simpleGet = IBinder.FIRST_CALL_TRANSACTION + 13;
        static final int TRANSACTION_simplePost = IBinder.FIRST_CALL_TRANSACTION + 14;
        static final int TRANSACTION_simpleStringPost = IBinder.FIRST_CALL_TRANSACTION + 15;
        static final int TRANSACTION_simpleDownload = IBinder.FIRST_CALL_TRANSACTION + 16;
        static final int TRANSACTION_appDownload = IBinder.FIRST_CALL_TRANSACTION + 17;
        static final int TRANSACTION_appUninstall = IBinder.FIRST_CALL_TRANSACTION + 18;

        /**
         * Registering this object under DESCRIPTOR lets queryLocalInterface hand it back unchanged
         * to callers in the same process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        /**
         * A binder from the same process yields the implementing object itself, so calls skip
         * parceling entirely. A binder from another process gets a Proxy that parcels each call. A
         * null binder gives null rather than a Proxy.
         */
        public static IUtilInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IUtilInterface) {
                return (IUtilInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Answers the platform's descriptor query with DESCRIPTOR without calling any method.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            // Codes outside the 19 known ones go to Binder's own handling instead of this switch.
            if (code < TRANSACTION_getAreaInfo || code > TRANSACTION_appUninstall) {
                return super.onTransact(code, data, reply, flags);
            }
            // Throws SecurityException when the leading token is not DESCRIPTOR; otherwise it
            // moves past the token so the reads below start at the first argument.
            data.enforceInterface(DESCRIPTOR);
            // Each case reads the strings in parameter order, then the callback binder last where
            // the method takes one. Java evaluates arguments left to right, so the nested
            // readString calls take the values in the order the Proxy wrote them. For
            // postDeviceLog("a", "b", "c"), the parcel holds the token then a, b and c, which come
            // back as data, mId and file.
            switch (code) {
                case TRANSACTION_getAreaInfo:
                    getAreaInfo(callback(data));
                    break;
                case TRANSACTION_initUrls:
                    initUrls();
                    break;
                case TRANSACTION_postDeviceLog:
                    postDeviceLog(data.readString(), data.readString(), data.readString());
                    break;
                case TRANSACTION_postBoxInfo:
                    postBoxInfo(data.readString(), callback(data));
                    break;
                case TRANSACTION_postPeriodic:
                    postPeriodic(data.readString());
                    break;
                case TRANSACTION_postLagInfo:
                    postLagInfo(data.readString());
                    break;
                case TRANSACTION_postLogInfo:
                    postLogInfo(data.readString(), data.readString());
                    break;
                case TRANSACTION_postServiceAlarmInfo:
                    postServiceAlarmInfo(data.readString());
                    break;
                case TRANSACTION_downloadApp:
                    downloadApp(data.readString(), data.readString(), data.readString(), callback(data));
                    break;
                case TRANSACTION_queryUpdateConfig:
                    queryUpdateConfig(callback(data));
                    break;
                case TRANSACTION_queryUpdateInfo:
                    queryUpdateInfo(data.readString(), data.readString(), data.readString(), callback(data));
                    break;
                case TRANSACTION_downloadUpdate:
                    downloadUpdate(data.readString(), callback(data));
                    break;
                case TRANSACTION_installUpdate:
                    installUpdate(data.readString(), data.readString());
                    break;
                case TRANSACTION_simpleGet:
                    simpleGet(data.readString(), callback(data));
                    break;
                case TRANSACTION_simplePost:
                    simplePost(data.readString(), callback(data));
                    break;
                case TRANSACTION_simpleStringPost:
                    simpleStringPost(data.readString(), data.readString(), callback(data));
                    break;
                case TRANSACTION_simpleDownload:
                    simpleDownload(data.readString(), data.readString(), data.readString(), callback(data));
                    break;
                case TRANSACTION_appDownload:
                    appDownload(data.readString(), data.readString(), data.readString(), data.readString(), data.readString());
                    break;
                // Only TRANSACTION_appUninstall reaches this branch, because the range check above
                // has already sent every other code away.
                default:
                    appUninstall(data.readString());
                    break;
            }
            // Marks the reply as free of exceptions; the Proxy's readException reads this marker
            // and returns normally.
            reply.writeNoException();
            return true;
        }

        /**
         * A null binder, written when the caller passed no callback, becomes a null ICallback, so
         * implementations must accept a null callback. A binder from another process becomes an
         * ICallback proxy whose calls go back to the caller.
         */
        private static ICallback callback(Parcel data) {
            return ICallback.Stub.asInterface(data.readStrongBinder());
        }

        private static class Proxy implements IUtilInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            /** A parcel with the interface token and the string arguments. */
            private Parcel obtain(String... args) {
                // The token must come first because the Stub's enforceInterface checks it before
                // reading any argument. The strings follow in the order given, and a null string
                // is written as a null marker and read back as null.
                Parcel data = Parcel.obtain();
                data.writeInterfaceToken(DESCRIPTOR);
                for (String arg : args) {
                    data.writeString(arg);
                }
                return data;
            }

            /**
             * Appends the callback's binder after the strings, matching the Stub, which reads it
             * last. A null callback is sent as a null binder.
             */
            private void transact(int code, Parcel data, ICallback callback) throws RemoteException {
                data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                transact(code, data);
            }

            /**
             * Flags 0 make the call synchronous: the calling thread waits until the service's
             * onTransact returns, so a slow implementation holds up the caller.
             */
            private void transact(int code, Parcel data) throws RemoteException {
                Parcel reply = Parcel.obtain();
                try {
                    mRemote.transact(code, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply; a normal reply
                    // carries only the no-exception marker.
                    reply.readException();
                } finally {
                    // Both parcels are recycled here even on failure, so callers must not touch
                    // data after transact.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void getAreaInfo(ICallback callback) throws RemoteException {
                // A method without string arguments still sends the token, which the Stub checks
                // for every code.
                transact(TRANSACTION_getAreaInfo, obtain(), callback);
            }

            @Override
            public void initUrls() throws RemoteException {
                // Calls that take no callback send no binder slot at all, and the Stub reads none
                // for these codes.
                transact(TRANSACTION_initUrls, obtain());
            }

            @Override
            public void postDeviceLog(String data, String mId, String file) throws RemoteException {
                transact(TRANSACTION_postDeviceLog, obtain(data, mId, file));
            }

            @Override
            public void postBoxInfo(String data, ICallback callback) throws RemoteException {
                transact(TRANSACTION_postBoxInfo, obtain(data), callback);
            }

            @Override
            public void postPeriodic(String data) throws RemoteException {
                transact(TRANSACTION_postPeriodic, obtain(data));
            }

            @Override
            public void postLagInfo(String data) throws RemoteException {
                transact(TRANSACTION_postLagInfo, obtain(data));
            }

            @Override
            public void postLogInfo(String data, String file) throws RemoteException {
                transact(TRANSACTION_postLogInfo, obtain(data, file));
            }

            @Override
            public void postServiceAlarmInfo(String data) throws RemoteException {
                transact(TRANSACTION_postServiceAlarmInfo, obtain(data));
            }

            @Override
            public void downloadApp(String url, String dir, String name, ICallback callback) throws RemoteException {
                transact(TRANSACTION_downloadApp, obtain(url, dir, name), callback);
            }

            @Override
            public void queryUpdateConfig(ICallback callback) throws RemoteException {
                transact(TRANSACTION_queryUpdateConfig, obtain(), callback);
            }

            @Override
            public void queryUpdateInfo(String application, String channel, String version, ICallback callback) throws RemoteException {
                transact(TRANSACTION_queryUpdateInfo, obtain(application, channel, version), callback);
            }

            @Override
            public void downloadUpdate(String path, ICallback callback) throws RemoteException {
                transact(TRANSACTION_downloadUpdate, obtain(path), callback);
            }

            @Override
            public void installUpdate(String appName, String path) throws RemoteException {
                transact(TRANSACTION_installUpdate, obtain(appName, path));
            }

            @Override
            public void simpleGet(String url, ICallback callback) throws RemoteException {
                transact(TRANSACTION_simpleGet, obtain(url), callback);
            }

            @Override
            public void simplePost(String url, ICallback callback) throws RemoteException {
                transact(TRANSACTION_simplePost, obtain(url), callback);
            }

            @Override
            public void simpleStringPost(String url, String data, ICallback callback) throws RemoteException {
                transact(TRANSACTION_simpleStringPost, obtain(url, data), callback);
            }

            @Override
            public void simpleDownload(String url, String path, String name, ICallback callback) throws RemoteException {
                transact(TRANSACTION_simpleDownload, obtain(url, path, name), callback);
            }

            @Override
            public void appDownload(String iP, String packageName, String downloadUrl, String apkName, String logoUrl) throws RemoteException {
                // Five strings and no callback are sent, so the caller hears nothing of this
                // call's outcome through this interface.
                transact(TRANSACTION_appDownload, obtain(iP, packageName, downloadUrl, apkName, logoUrl));
            }

            @Override
            public void appUninstall(String packageName) throws RemoteException {
                transact(TRANSACTION_appUninstall, obtain(packageName));
            }
        }
    }
}
