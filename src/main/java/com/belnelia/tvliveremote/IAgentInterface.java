/*
 * Binder interface with no calls of its own: the Stub registers itself under DESCRIPTOR, and
 * asInterface returns either the local object from the same process or a Proxy that only wraps the
 * remote binder.
 */
package com.belnelia.tvliveremote;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * The agent's log callback, as aidl would give it; the agent hands it over through
 * IServiceInterface.addLogCallback.
 */
public interface IAgentInterface extends IInterface {

    String DESCRIPTOR = "com.belnelia.tvliveremote.IAgentInterface";

    abstract class Stub extends Binder implements IAgentInterface {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IAgentInterface asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            // queryLocalInterface finds the Stub when the binder lives in this process, so calls
            // then skip parceling.
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IAgentInterface) {
                return (IAgentInterface) local;
            }
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements IAgentInterface {
            private final IBinder mRemote;

            Proxy(IBinder remote) {
                mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                // Returns the wrapped remote binder, so passing a Proxy on sends the same remote
                // reference.
                return mRemote;
            }
        }
    }
}
