/*
 * Bound service that hands clients the IPlayerInterface binder, through which they read the shared
 * PlayerManager player and can ask the player screen to close. The four query methods read
 * PlayerManager at call time and keep nothing. pullBack only sends a broadcast and does not touch
 * the player itself.
 */
package com.belnelia.tvliveremote.mplayer;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belnelia.BaseApplication;
import com.belnelia.base.util.LogUtil;
import com.belnelia.player.IPlayerInterface;

/**
 * Serves IPlayerInterface over the PlayerManager player: its state for the DLNA renderer, and
 * pulling the player back (the package-scoped broadcast com.belnelia.video.stop, which stops and
 * closes VideoActivity).
 */
public class PlayerService extends Service {

    private static final String TAG = "PlayerService";

    /**
     * One binder per service instance, returned to every client by onBind.
     */
    private final IPlayerInterface.Stub mBinder = new IPlayerInterface.Stub() {
        @Override
        public int getPlayStatus() {
            return PlayerManager.getInstance().getPlayStatus();
        }

        @Override
        public boolean isPlaying() {
            return PlayerManager.getInstance().isPlaying();
        }

        @Override
        public int getDuration() {
            return PlayerManager.getInstance().getDuration();
        }

        @Override
        public int getCurrentPosition() {
            return PlayerManager.getInstance().getCurrentPosition();
        }

        @Override
        public void pullBack() {
            LogUtil.d(TAG, "pull back the player");
            Intent intent = new Intent("com.belnelia.video.stop");
            // setPackage limits delivery to receivers in this app's own package.
            intent.setPackage(BaseApplication.getContext().getPackageName());
            BaseApplication.getContext().sendBroadcast(intent);
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }
}
