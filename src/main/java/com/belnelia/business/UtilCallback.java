package com.belnelia.business;

import android.os.RemoteException;

/**
 * An {@link ICallback} for calls that only need the result or the error.
 */
public abstract class UtilCallback extends ICallback.Stub {

    @Override
    public void onBefore() throws RemoteException {
    }

    @Override
    public void onProgress(float progress, long total, int id) throws RemoteException {
    }
}
