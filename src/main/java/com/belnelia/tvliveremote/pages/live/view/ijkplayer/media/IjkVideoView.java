/*
 * Plays a live stream through the shared PlayerManager instance on a SurfaceView that fills this
 * frame. Callers set listeners and a path, pick a player type through getSettings, and then call
 * start; stopPlayback stops and releases the shared player. Player events arrive through
 * onPlayEvent and are posted to a main-thread handler, and dispatch turns each event code into
 * calls on the IMediaPlayer listeners. The surface callbacks keep mSurfaceHolder current, so start
 * and surfaceCreated can each hand the display to the manager, whichever happens later.
 */
package com.belnelia.tvliveremote.pages.live.view.ijkplayer.media;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import com.belnelia.base.util.LogUtil;
import com.belnelia.tvliveremote.mplayer.PlayerEvent;
import com.belnelia.tvliveremote.mplayer.PlayerManager;
import com.belnelia.tvliveremote.mplayer.inteface.PlayerListener;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Video view of the live screen: a surface shown by PlayerManager's player (Android MediaPlayer or
 * ijkplayer, as {@link Settings#setPlayer} picks), whose events reach the IMediaPlayer listeners on
 * the main thread.
 */
public class IjkVideoView extends FrameLayout implements SurfaceHolder.Callback, PlayerListener {

    private static final String TAG = "IjkVideoView";

    /**
     * Events are posted through this main-looper handler, and stopPlayback empties its queue.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Settings mSettings = new Settings();
    /**
     * Null before surfaceCreated and after surfaceDestroyed; start attaches the display only while
     * it is set.
     */
    private SurfaceHolder mSurfaceHolder;
    /**
     * start clears this, so calling start again without a new setVideoPath returns at once.
     */
    private String mPath;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;

    /**
     * The player the view plays with: PlayerManager.TYPE_ANDROID (1), TYPE_IJK_AUTOCODEC (2) or
     * TYPE_IJK_AVCODEC (3). It takes effect with the next start().
     */
    public static class Settings {
        private int mPlayer = PlayerManager.TYPE_ANDROID;

        public void setPlayer(int player) {
            mPlayer = player;
        }
    }

    public IjkVideoView(Context context) {
        this(context, null);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        SurfaceView surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(this);
        addView(surfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Settings getSettings() {
        return mSettings;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setVideoPath(String path) {
        mPath = path;
    }

    /**
     * Plays the path given by setVideoPath with the player the settings name.
     */
    public void start() {
        if (TextUtils.isEmpty(mPath)) {
            return;
        }
        PlayerManager manager = PlayerManager.getInstance();
        // The manager's player is switched only when its type differs from the chosen one; an
        // equal type keeps the current player.
        if (manager.getPlayerType() != mSettings.mPlayer) {
            manager.changeSoftPlayer(mSettings.mPlayer);
        }
        // The view registers before manager.start so that it is listening when playback begins.
        manager.addListener(this);
        if (mSurfaceHolder != null) {
            manager.setDisplay(mSurfaceHolder);
        }
        LogUtil.d(TAG, "start " + mPath);
        manager.start(mPath);
        mPath = null;
    }

    /**
     * Stops and releases the player; events of the stopped stream not yet delivered are dropped.
     */
    public void stopPlayback() {
        mHandler.removeCallbacksAndMessages(null);
        PlayerManager.getInstance().stop();
        PlayerManager.getInstance().release();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        // Hands the new surface to the manager even when nothing is playing, which covers a start
        // that ran before the surface existed.
        PlayerManager.getInstance().setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the local reference is dropped; the manager is not told here.
        mSurfaceHolder = null;
    }

    @Override
    public void onPlayEvent(final PlayerEvent event) {
        // Posting runs dispatch on the main thread, in the order the events were posted, whatever
        // thread called onPlayEvent.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(event);
            }
        });
    }

    /**
     * Every listener call below passes null as the player, so listeners must not use that
     * argument; listeners that are not set are skipped.
     */
    private void dispatch(PlayerEvent event) {
        switch (event.getType()) {
            case 2000:
                // The picture (or sound) runs: prepared and rendering.
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(null);
                }
                // The same event also reaches the info listener, so a client with only an info
                // listener still learns that playback began.
                info(IMediaPlayer.MEDIA_INFO_AUDIO_RENDERING_START, 0);
                break;
            case 2001:
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(null);
                }
                break;
            case 2002:
            // Both codes map to MEDIA_ERROR_UNKNOWN with the raw code in extra, so 2005 arrives as
            // onError(null, MEDIA_ERROR_UNKNOWN, 2005) and listeners can tell the two apart.
            case 2005:
                if (mOnErrorListener != null) {
                    mOnErrorListener.onError(null, IMediaPlayer.MEDIA_ERROR_UNKNOWN, event.getType());
                }
                break;
            case 2003:
                info(IMediaPlayer.MEDIA_INFO_BUFFERING_START, 0);
                break;
            case 2004:
                info(IMediaPlayer.MEDIA_INFO_BUFFERING_END, 0);
                break;
            default:
                // Any other code is passed on as what, with the event's reason as extra.
                info(event.getType(), event.getReason());
                break;
        }
    }

    private void info(int what, int extra) {
        if (mOnInfoListener != null) {
            mOnInfoListener.onInfo(null, what, extra);
        }
    }

    @Override
    public void onVideoSizeChange(int width, int height) {
    }
}
