/*
 * Holds one VideoPlayer, either IJKPlayer or AndroidPlayer, in a lazily created singleton and
 * forwards playback calls to it. The implementation is chosen from the stored "playerType"
 * preference and whether the three ijk native libraries exist, and it can be switched at runtime,
 * with the choice stored again. start() and release() are posted to one shared background thread
 * named "play", so they run in the order they were called. As the player's listener, it updates
 * playStatus from event types and then passes each event to a single outer listener.
 */
package com.belnelia.tvliveremote.mplayer;

import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.Toast;

import com.belnelia.BaseApplication;
import com.belnelia.app.AppUrl;
import com.belnelia.base.util.CommonUtil;
import com.belnelia.base.util.DESCoder;
import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.tvliveremote.mplayer.inteface.PlayerListener;
import com.belnelia.tvliveremote.mplayer.inteface.VideoPlayer;

import java.io.File;

public final class PlayerManager implements PlayerListener {

    private static final String TAG = "PlayerManager";
    public static final int STATUS_PLAY_DEFAULT = -1;
    public static final int STATUS_PLAY_OK = 0;
    public static final int STATUS_PLAY_PAUSE = 1;
    public static final int STATUS_PLAY_COMPLETE = 2;
    public static final int STATUS_PLAY_ERROR = 3;
    public static final int TYPE_ANDROID = 1;
    /**
     * The stored "playerType" value 3 also makes IJKPlayer use avcodec instead of mediacodec.
     */
    public static final int TYPE_IJK_AUTOCODEC = 2;
    public static final int TYPE_IJK_AVCODEC = 3;

    private VideoPlayer mVideoPlayer;
    private static PlayerManager mPlayerManager = null;

    private int playStatus = STATUS_PLAY_DEFAULT;

    private PlayerListener mPlayerListener;
    private int mPlayerType = 0;

    /**
     * Started in the static block before any instance exists, so the constructor can always get
     * its looper.
     */
    private static HandlerThread mThreadHandler = new HandlerThread("play");

    private Handler mHandler;

    static {
        mThreadHandler.start();
    }

    private PlayerManager() {
        mHandler = new Handler(mThreadHandler.getLooper());

        // Type 2 or 3 forces IJK and type 1 forces the platform player. Any other value, including
        // the default 0, picks IJK only if the libraries are present and the CommonUtil device
        // check fails; otherwise it picks the platform player.
        int playerType = SPUtil.getInt("playerType", 0);
        if (playerType == TYPE_IJK_AUTOCODEC || playerType == TYPE_IJK_AVCODEC) {
            mVideoPlayer = new IJKPlayer();
            mPlayerType = playerType;
        } else if (playerType == TYPE_ANDROID) {
            mVideoPlayer = new AndroidPlayer();
            mPlayerType = playerType;
        } else {
            if (isSoftPlayerReady() && !CommonUtil.isXiaomiMini()) {
                mVideoPlayer = new IJKPlayer();
                mPlayerType = TYPE_IJK_AUTOCODEC;
            } else {
                mVideoPlayer = new AndroidPlayer();
                mPlayerType = TYPE_ANDROID;
            }
        }
    }

    public synchronized static PlayerManager getInstance() {
        if (mPlayerManager == null) {
            mPlayerManager = new PlayerManager();
        }
        return mPlayerManager;
    }

    /**
     * Returns false only when an IJK type is asked for and the libraries are missing, after
     * showing a toast; every other path returns true. Any type other than 2 or 3, including 0,
     * selects AndroidPlayer, and that type is still stored, so a stored 0 lets the next
     * construction choose automatically.
     */
    public boolean changeSoftPlayer(int type) {
        boolean isSuccess = true;
        if (type == TYPE_IJK_AVCODEC || type == TYPE_IJK_AUTOCODEC) {
            if (!isSoftPlayerReady()) {
                Toast.makeText(BaseApplication.getContext(), "播放器未加载成功，切换失败...", Toast.LENGTH_LONG).show();
                return false;
            }
            mVideoPlayer.stop();
            mVideoPlayer.release();

            LogUtil.d(TAG, " -- video player : " + (mVideoPlayer instanceof IJKPlayer));
            // An existing IJKPlayer is kept after release(), because release() clears its native
            // player and the next play() creates a new one.
            if (!(mVideoPlayer instanceof IJKPlayer)) {
                mVideoPlayer = new IJKPlayer();
            }

        } else {
            mVideoPlayer.stop();
            mVideoPlayer.release();

            if (!(mVideoPlayer instanceof AndroidPlayer)) {
                mVideoPlayer = new AndroidPlayer();
            }
        }

        LogUtil.d(TAG, " video player : " + mVideoPlayer);

        mPlayerType = type;
        SPUtil.putInt("playerType", type);

        return isSuccess;
    }

    public void useIjkPlayer() {
        // Does nothing when the libraries are missing. Otherwise it always replaces the current
        // player and stores type 2.
        if (isSoftPlayerReady()) {
            mVideoPlayer.stop();
            mVideoPlayer.release();
            mVideoPlayer = new IJKPlayer();
            mPlayerType = TYPE_IJK_AUTOCODEC;
            SPUtil.putInt("playerType", TYPE_IJK_AUTOCODEC);
        }
    }

    public boolean isSoftPlayerReady() {

        // All three libraries must exist under the app's data directory for the IJK player to be
        // used.
        File ijkffmpeg = new File("/data/data/" + BaseApplication.getContext().getPackageName() + "/" + "libijkffmpeg.so");
        File ijksdl = new File("/data/data/" + BaseApplication.getContext().getPackageName() + "/" + "libijksdl.so");
        File ijkplayer = new File("/data/data/" + BaseApplication.getContext().getPackageName() + "/" + "libijkplayer.so");

        if (ijkffmpeg.exists() && ijksdl.exists() && ijkplayer.exists()) {
            return true;
        }

        // Called on each check that finds a library missing, so simply checking readiness also
        // sends this request.
        AppUrl.requestPlayerSO();

        return false;
    }

    /**
     * Does not touch mVideoPlayer. It launches the player activity with the URL and the encrypted
     * title, and does nothing for an empty URL.
     */
    public void play(String url, final String title) {
        LogUtil.i(TAG, "play url : " + url);
        if (TextUtils.isEmpty(url)) return;

        final Intent intent = new Intent("com.belnelia.video.player");
        intent.putExtra("url", url);
        intent.putExtra("title", DESCoder.getInstance().ebotongEncrypto(title));
        // NEW_TASK is required because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                BaseApplication.getContext().startActivity(intent);
            }
        });
    }

    public int getDuration() {
        return mVideoPlayer.getDuration();
    }

    public int getCurrentPosition() {
        return mVideoPlayer.getCurrentPosition();
    }

    public int getPlayStatus() {
        return playStatus;
    }

    /**
     * Registers this manager as the player's listener before posting, so events from the new
     * playback update playStatus. The play runs only if an outer listener is set when the task
     * runs on the play thread.
     */
    public void start(final String playUrl) {
        playStatus = STATUS_PLAY_DEFAULT;
        mVideoPlayer.addListener(this);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mPlayerListener != null) {
                    mVideoPlayer.play(playUrl);
                    if (!(mVideoPlayer instanceof IJKPlayer)) {
                        // When the platform player is in use, the readiness check is run to
                        // request any missing IJK libraries.
                        isSoftPlayerReady();
                    }
                }
            }
        });
    }

    /**
     * playStatus is set regardless of whether the player acted; IJKPlayer ignores resume until it
     * has confirmed playback.
     */
    public void resume() {
        mVideoPlayer.resume();
        playStatus = STATUS_PLAY_OK;
    }

    public void pause() {
        mVideoPlayer.pause();
        playStatus = STATUS_PLAY_PAUSE;

    }

    public void seek(int seek) {
        mVideoPlayer.seek(seek);
    }

    public void stop() {
        if (mVideoPlayer != null) {
            mVideoPlayer.stop();
        }
    }

    public void setSurface(Surface surface) {
        mVideoPlayer.setSurface(surface);
    }

    public void setDisplay(SurfaceHolder holder) {
        mVideoPlayer.setDisplay(holder);
    }

    public boolean isPlaying() {
        return mVideoPlayer.isPlaying();
    }

    public void release() {
        // Posted to the same thread as start(), so a release called right after start() runs after
        // the pending play rather than before it.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mVideoPlayer.release();
            }
        });
    }

    public void addListener(PlayerListener listener) {
        mPlayerListener = listener;
    }

    public void removeListener() {
        mPlayerListener = null;
    }

    @Override
    public void onPlayEvent(PlayerEvent event) {
        // 2002 means error and 2001 means complete. The codes in the middle mean OK but never
        // replace a completed status, so a 2004 after 2001 stays complete. Other types, such as
        // 2005, leave playStatus unchanged. Every event is passed on.
        switch (event.getType()) {
            case 2002:
                playStatus = STATUS_PLAY_ERROR;
                break;
            case 1003:
            case 1009:
            case 2000:
            case 2003:
            case 2004:
                if (playStatus != STATUS_PLAY_COMPLETE) {
                    playStatus = STATUS_PLAY_OK;
                }
                break;
            case 2001:
                playStatus = STATUS_PLAY_COMPLETE;
                break;
        }

        if (mPlayerListener != null) {
            mPlayerListener.onPlayEvent(event);
        }
    }

    @Override
    public void onVideoSizeChange(int width, int height) {
        if (mPlayerListener != null) {
            mPlayerListener.onVideoSizeChange(width, height);
        }
    }

    public long getCurSpeed() {
        return mVideoPlayer.getCurSpeed() ;
    }

    public long getBitRate(){
        // Integer division by 1024, so 5000 becomes 4 and any value below 1024 becomes 0.
        long bitrate = mVideoPlayer.getBitRate()/1024;
        return bitrate;
    }

    public int getPlayerType() {
        return mPlayerType;
    }
}
