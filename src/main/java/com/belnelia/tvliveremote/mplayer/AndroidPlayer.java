/*
 * Wraps Android's MediaPlayer behind the VideoPlayer interface and turns its callbacks into
 * PlayerEvent codes for a single PlayerListener. play moves an optional Base64 useragent query
 * parameter into a User-Agent header, resets the player, reattaches the kept SurfaceHolder and
 * prepares asynchronously, and onPrepared then starts playback. mStatus stays -1 until video
 * rendering starts, and until then pause, resume, stop, seek and the position queries do nothing
 * or return 0. Errors go to the alarm service at most once per five minutes and reach the listener
 * two seconds later, unless an info callback cancels that pending notice first.
 */
package com.belnelia.tvliveremote.mplayer;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.belnelia.BaseApplication;
import com.belnelia.base.util.LogUtil;
import com.belnelia.nmagent.AssistService;
import com.belnelia.tvliveremote.mplayer.inteface.PlayerListener;
import com.belnelia.tvliveremote.mplayer.inteface.VideoPlayer;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AndroidPlayer implements VideoPlayer, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener, MediaPlayer.OnVideoSizeChangedListener {

    private static final String TAG = "AndroidPlayer";
    /**
     * Created eagerly, set to null by release, and rebuilt by play, so a released instance can
     * play again.
     */
    private MediaPlayer mMediaPlayer = new MediaPlayer();
    /**
     * Bound to the main looper, so the delayed error notice always runs on the main thread.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper());
    private PlayerListener mPlayerListener;
    /**
     * Only two values are used: -1 before rendering starts or after release, and 0 once onInfo
     * sees video rendering start.
     */
    private int mStatus = -1;
    // Notifies the listener of a playback error (posted with a delay from onError)
    Runnable r = new Runnable() {
        @Override
        public void run() {
            PlayerEvent event = new PlayerEvent();
            event.setType(2002);
            if (mPlayerListener != null) {
                mPlayerListener.onPlayEvent(event);
            }
        }
    };
    private String mPlayUrl;
    /**
     * Zero means no alarm has been sent yet, so the first error is always reported.
     */
    private long reportTime = 0;
    /**
     * Kept so that a player created or reset in play can have the display attached again.
     */
    private SurfaceHolder mHolder;

    public AndroidPlayer() {
        LogUtil.d(TAG, "new mediaplayer");
    }

    /**
     * Builds the replacement for the matched useragent parameter from (separator, whole match,
     * trailing ampersand). It keeps the separator only when an ampersand follows, so the
     * parameters on either side stay joined.
     */
    private String trans(String... args) {
        if (args != null && args.length >= 3) {
            return TextUtils.isEmpty(args[2]) ? "" : args[0];
        }
        return "";
    }

    @Override
    public synchronized void play(String playUrl) {
        try {
            LogUtil.d(TAG, "play url== " + playUrl);

            // Clears the rendering flag so controls stay ignored for the new source until it
            // renders.
            mStatus = -1;
            mPlayUrl = playUrl;
            Map<String, String> headers = new HashMap<>();
            //判断是否包含User-Agent的请求头
            String reg = "([&\\?])(useragent=([^&]*)(&?))";
            Pattern pattern = Pattern.compile(reg);
            Matcher m = pattern.matcher(playUrl);
            // For "x?useragent=<b64>&k=1" the groups are "?", "useragent=<b64>&", "<b64>" and "&",
            // so the URL becomes "x?k=1". For "x?k=1&useragent=<b64>" the trailing group is empty,
            // so the URL becomes "x?k=1".
            if (m.find()) {
                String headerValue = m.group(3);
                String headerValueDecode = new String(Base64.decode(headerValue, Base64.DEFAULT));
                String newUrl = playUrl.replaceAll(reg, trans(m.group(1), m.group(2), m.group(4)));
                LogUtil.d(TAG, "userAgent : " + headerValueDecode);
                // For URLs containing this host fragment the decoded value is not sent as a
                // header, but the parameter is still removed from the URL.
                if(! playUrl.contains(".acfun.cn")){
                    headers.put("User-Agent", headerValueDecode);
                }
                playUrl = newUrl;
            }
            if (mMediaPlayer == null) {
                mMediaPlayer = new MediaPlayer();
                // A new player gets the display kept by setDisplay, as IJKPlayer does.
                mMediaPlayer.setDisplay(mHolder);
            }
            LogUtil.d(TAG, " init mIjkMediaPlayer : " + mMediaPlayer + "; thread name : " + Thread.currentThread().getName());
            mMediaPlayer.reset();
            // reset() drops the display, so the kept one is set again.
            setDisplay(mHolder);
            // The header-taking overload is used only when a User-Agent was extracted.
            if (headers.isEmpty()) {
                mMediaPlayer.setDataSource(playUrl);
            } else {
                mMediaPlayer.setDataSource(BaseApplication.getContext(), Uri.parse(playUrl), headers);
            }
            mMediaPlayer.setOnCompletionListener(this); //播放结束
            mMediaPlayer.setOnErrorListener(this); //播放出错
            mMediaPlayer.setOnInfoListener(this); //播放信息：indicating that video rendering has started, video has been paused or resumed, video is temporarily suspended due to the lack of data for buffering
            mMediaPlayer.setOnPreparedListener(this); //准备完毕
            mMediaPlayer.setOnVideoSizeChangedListener(this); //视频大小发生变化可以调整窗口宽高
            // Playback begins in onPrepared, so callers never call start themselves.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogUtil.d(TAG, "-- play error. ");
            e.printStackTrace();
        }
    }

    @Override
    public synchronized void pause() {
        if (mMediaPlayer != null && mStatus == 0) {
            mMediaPlayer.pause();
        }
    }

    @Override
    public synchronized void resume() {
        if (mMediaPlayer != null && mStatus == 0) {
            mMediaPlayer.start();
        }
    }

    @Override
    public synchronized void stop() {
        if (mMediaPlayer != null && mStatus == 0) {
            try {
                mMediaPlayer.stop();
            } catch (Exception e) {
//                ignore
            }
        }
    }

    @Override
    public synchronized void release() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mStatus = -1;
            mMediaPlayer = null;
        }
        // Drops a pending error notice so the listener is not called after release.
        mHandler.removeCallbacks(r);
    }

    @Override
    public synchronized void seek(int seekTime) {
        if (mMediaPlayer != null && mStatus == 0) {
            mMediaPlayer.seekTo(seekTime);
        }
    }

    @Override
    public synchronized int getDuration() {
        return mMediaPlayer != null && mStatus == 0 ? mMediaPlayer.getDuration() : 0;
    }

    @Override
    public synchronized int getCurrentPosition() {
        return mMediaPlayer != null && mStatus == 0 ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public synchronized boolean isPlaying() {
        return mMediaPlayer != null && mStatus == 0 ? mMediaPlayer.isPlaying() : false;
    }

    @Override
    public synchronized void setDisplay(SurfaceHolder holder) {
        // The holder is stored even when no player exists, so the next play can attach it.
        mHolder = holder;
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.setDisplay(holder);
            } catch (Exception e) {
                // ignore
            }
        }
    }

    @Override
    public synchronized void setSurface(Surface surface) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setSurface(surface);
        }
    }

    @Override
    public void addListener(PlayerListener listener) {
        mPlayerListener = listener;
    }

    @Override
    public long getCurSpeed() {
        return 0;
    }

    @Override
    public long getBitRate() {
        return 0;
    }

    @Override
    public synchronized void onCompletion(MediaPlayer mp) {
        if (mMediaPlayer != null && mStatus == 0) {
            LogUtil.d(TAG, " onCompletion  " + mMediaPlayer.getDuration());
            try {
                // Completion is reported only when the player gives a nonzero duration.
                if (mMediaPlayer.getDuration() != 0) {
                    PlayerEvent event = new PlayerEvent();
                    event.setType(2001);
                    if (mPlayerListener != null) {
                        mPlayerListener.onPlayEvent(event);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public synchronized boolean onError(MediaPlayer mp, int what, int extra) {

        if (mMediaPlayer != null && mStatus == 0) {
            LogUtil.d(TAG, " onError what : " + what + "; extra : " + extra);
            long currTime = System.currentTimeMillis();
            long duration = currTime - reportTime;
            // report at most once every 5 minutes
            if (reportTime == 0 || duration > 300000L) {
                reportTime = currTime;
                AssistService.reportServiceAlarm("playurl : " + mPlayUrl + "; errorCode : " + what, "3008", "3");
            }

            // Restarting the delay means a burst of errors yields one notice, two seconds after
            // the last one.
            mHandler.removeCallbacks(r);
            mHandler.postDelayed(r, 2000);
        }
        // Returning false makes MediaPlayer call onCompletion afterwards.
        return false;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Any info callback within two seconds of an error cancels the pending error notice.
        mHandler.removeCallbacks(r);
        PlayerEvent event = new PlayerEvent();
        switch (what) {
            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                event.setType(2000);
                // First rendered frame, which enables the controls gated on mStatus.
                mStatus = 0;
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                event.setType(2003);
                break;
            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                event.setType(2004);
                break;
            // Unmapped info codes are forwarded raw, with extra as the reason.
            default:
                event.setType(what);
                event.setReason(extra);
                break;
        }
        if (mPlayerListener != null) {
            mPlayerListener.onPlayEvent(event);
        }
        return false;
    }

    @Override
    public synchronized void onPrepared(MediaPlayer mp) {
        LogUtil.d(TAG, " -- onPrepared");
        if (mMediaPlayer != null) {
            // Starting here is safe even before rendering, because start does not check mStatus.
            mMediaPlayer.start();
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
        if (mPlayerListener != null) {
            mPlayerListener.onVideoSizeChange(width, height);
        }
    }
}
