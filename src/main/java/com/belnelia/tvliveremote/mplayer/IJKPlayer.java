/*
 * Wraps an ijkplayer instance behind the VideoPlayer interface and turns its native callbacks into
 * PlayerEvent objects for one PlayerListener. play() resets and configures the native player,
 * removes a base64 useragent parameter from the URL and applies it as the user-agent option, then
 * prepares asynchronously; onPrepared starts playback. mStatus stays -1 until onInfo sees what
 * 10002, and the pause, seek, stop and query methods do nothing or return defaults before then.
 * onError and retryTask share reportTime so that each alarm is sent at most once every five
 * minutes, and any later onInfo cancels a pending retryTask.
 */
package com.belnelia.tvliveremote.mplayer;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.nmagent.AssistService;
import com.belnelia.tvliveremote.mplayer.inteface.PlayerListener;
import com.belnelia.tvliveremote.mplayer.inteface.VideoPlayer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class IJKPlayer
        implements VideoPlayer,
        IMediaPlayer.OnPreparedListener,
        IMediaPlayer.OnCompletionListener,
        IMediaPlayer.OnInfoListener,
        IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnVideoSizeChangedListener {


    private static final String TAG = "IJKPlayer";
    /**
     * Created lazily by play() and set to null by release(), so the next play() after a release
     * builds a new native player.
     */
    private IjkMediaPlayer mIjkMediaPlayer;
    private String mPlayUrl = "";

    private PlayerListener mPlayerListener;
    private Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Set false by every play() and true only by info 10002. onCompletion reports completion only
     * when it is true.
     */
    private boolean isPlaySuccess = false;
    /**
     * -1 after play() or release(); onInfo sets it to 0 on what 10002. The control and query
     * methods that check it act only at 0.
     */
    private int mStatus = -1;
    /**
     * Kept so that a player created later by play() is attached to the holder set earlier through
     * setDisplay.
     */
    private SurfaceHolder mHolder;

    /**
     * Time of the last alarm sent by onError or retryTask; 0 means none has been sent yet, so the
     * first one always goes out.
     */
    private long reportTime = 0;

    @Override
    public synchronized void play(String playUrl) {
        try {

            LogUtil.d(TAG, "play url== " + playUrl);
            mStatus = -1;
            this.mPlayUrl = playUrl;

            if (mIjkMediaPlayer == null) {
                mIjkMediaPlayer = new IjkMediaPlayer();
            }
            LogUtil.d(TAG, " init mIjkMediaPlayer : " + mIjkMediaPlayer + "; thread name : " + Thread.currentThread().getName());

            // Reset is needed because the same instance is reused across play() calls, and a new
            // data source can only be set on a reset player.
            mIjkMediaPlayer.reset();

            // A stored player type of exactly 3 picks the avcodec options; any other value,
            // including the default 0, picks mediacodec.
            if (SPUtil.getInt("playerType", 0) == 3) {
                LogUtil.d(TAG, " use av code ");
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "avcodec", 1);
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "avcodec-auto-rotate", 1);
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "avcodec-handle-resolution-change", 1);
            } else {
                LogUtil.d(TAG, " use media code ");
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec", 1);
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-auto-rotate", 1);
                mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "mediacodec-handle-resolution-change", 1);
            }

            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "overlay-format", IjkMediaPlayer.SDL_FCC_RV32);
            // 允许丢帧
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "framedrop", 1);

            // 准备好后不自动播放，由 onPrepared 调用 start
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_PLAYER, "start-on-prepared", 0);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "http-detect-range-support", 0);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_CODEC, "skip_loop_filter", 48);

            mIjkMediaPlayer.native_setLogLevel(IjkMediaPlayer.IJK_LOG_ERROR);

            //重连
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect", 1);
            mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "reconnect_streamed", 1);

            mIjkMediaPlayer.setOnCompletionListener(this);
            mIjkMediaPlayer.setOnPreparedListener(this);
            mIjkMediaPlayer.setOnInfoListener(this);
            mIjkMediaPlayer.setOnVideoSizeChangedListener(this);
            mIjkMediaPlayer.setOnErrorListener(this);
            mIjkMediaPlayer.setScreenOnWhilePlaying(true);
            // mHolder is null here if setDisplay has not been called yet.
            mIjkMediaPlayer.setDisplay(mHolder);

            /*useragent 参数为 base64 编码，取出后从地址中去掉*/
            String reg = "([&\\?])(useragent=([^&]*)(&?))";
            Pattern pattern = Pattern.compile(reg);
            Matcher matcher = pattern.matcher(playUrl);
            if (matcher.find()){
                String uaTemp = matcher.group(3);
                String userAgent = new String(Base64.decode(uaTemp, Base64.DEFAULT));
                String newUrl = playUrl.replaceAll(reg, trans(matcher.group(1),matcher.group(2),matcher.group(4)));
                LogUtil.d(TAG,"userAgent : " + userAgent);
                // For URLs containing this host substring, the decoded user agent is only logged,
                // but the parameter is still removed from the URL.
                if (!playUrl.contains(".acfun.cn")){
                    mIjkMediaPlayer.setOption(IjkMediaPlayer.OPT_CATEGORY_FORMAT, "user-agent", userAgent);
                }
                playUrl = newUrl;
            }
            mIjkMediaPlayer.setDataSource(playUrl);
            // With start-on-prepared set to 0, nothing plays until onPrepared calls start().
            mIjkMediaPlayer.prepareAsync();

            isPlaySuccess = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the separator in value[0] only when value[2], the trailing "&", is non-empty, so
     * that a parameter in the middle leaves its separator in place. Returns "" for a parameter at
     * the end of the URL or for fewer than three arguments.
     */
    private String trans(String... value){
        if (value == null || value.length < 3) return "";
        return TextUtils.isEmpty(value[2]) ? "" : value[0];
    }

    @Override
    public synchronized void pause() {
        // Ignored until playback has been confirmed by info 10002, so a pause during preparation
        // has no effect.
        if (mIjkMediaPlayer != null && mStatus == 0) {
            mIjkMediaPlayer.pause();
        }
    }

    @Override
    public synchronized void resume() {
        if (mIjkMediaPlayer != null && mStatus == 0) {
            mIjkMediaPlayer.start();
        }
    }

    @Override
    public synchronized void stop() {
        if (mIjkMediaPlayer != null && mStatus == 0) {
            LogUtil.d(TAG, " media stop " + mIjkMediaPlayer);
            mIjkMediaPlayer.stop();
        }
    }

    @Override
    public synchronized void seek(int seekTime) {
        if (mIjkMediaPlayer != null && mStatus == 0) {
            mIjkMediaPlayer.seekTo(seekTime);
        }

    }

    @Override
    public void setSurface(Surface surface) {

    }

    @Override
    public synchronized int getDuration() {
        // The native duration is a long and is cast to int. The method returns 0 before info 10002
        // or after release.
        return mIjkMediaPlayer != null && mStatus == 0 ? (int) mIjkMediaPlayer.getDuration() : 0;
    }

    @Override
    public synchronized int getCurrentPosition() {
        return mIjkMediaPlayer != null && mStatus == 0 ? (int) mIjkMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public synchronized boolean isPlaying() {
        return mIjkMediaPlayer != null && mStatus == 0 ? mIjkMediaPlayer.isPlaying() : false;
    }

    @Override
    public synchronized void release() {
        LogUtil.d(TAG, " release mIjkMediaPlayer : " + mIjkMediaPlayer);
        // Stop, reset and release run in that order. Status and the field are then cleared, so
        // every status-guarded method returns its default until the next play.
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.stop();
            mIjkMediaPlayer.reset();
            mIjkMediaPlayer.release();

            mStatus = -1;
            mIjkMediaPlayer = null;
        }
        // Cancels a retry timer started by onError with -10000 so that it cannot fire events after
        // release.
        mHandler.removeCallbacks(retryTask);
    }

    @Override
    public synchronized void setDisplay(SurfaceHolder holder) {
        // Stored even when no player exists yet, because play() attaches mHolder to the player it
        // creates.
        mHolder = holder;
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void addListener(PlayerListener listener) {
        mPlayerListener = listener;
    }

    @Override
    public synchronized long getCurSpeed() {
        return mIjkMediaPlayer == null ? 0 : mIjkMediaPlayer.getTcpSpeed();
    }

    @Override
    public synchronized long getBitRate() {
        return mIjkMediaPlayer == null ? 0 : mIjkMediaPlayer.getBitRate();
    }

    @Override
    public boolean onInfo(IMediaPlayer iMediaPlayer, int what, int extra) {
        LogUtil.d(TAG, " -- onInfo , what : " + what + "; extra : " + extra);

        // Any info callback cancels a pending retryTask, so a -10000 error that is followed within
        // five seconds by an info callback produces no 2005 event.
        mHandler.removeCallbacks(retryTask);
        PlayerEvent event = new PlayerEvent();
        switch (what) {
            // The two buffering notices map to 2003 and 2004; PlayerManager counts both as playing
            // unless playback has completed.
            case IjkMediaPlayer.MEDIA_INFO_BUFFERING_START:
                event.setType(2003);
                break;
            case IjkMediaPlayer.MEDIA_INFO_BUFFERING_END:
                event.setType(2004);
                break;
            // Only this info code marks playback as confirmed: it enables the status-guarded
            // methods and lets a later completion be reported.
            case 10002:
                event.setType(2000);
                isPlaySuccess = true;
                mStatus = 0;
                break;
            default:
                // Any other info code is passed on unchanged as the event type, with extra as the
                // reason.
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
    public synchronized void onPrepared(IMediaPlayer iMediaPlayer) {
        LogUtil.d(TAG, " -- onPrepared");
        if (mIjkMediaPlayer != null) {
            mIjkMediaPlayer.start();
        }
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        LogUtil.d(TAG, " -- onCompletion isPlaySuccess : " + isPlaySuccess);
        // Without confirmed playback a completion callback is dropped, so a stream that ends
        // before info 10002 produces no 2001 event.
        if (isPlaySuccess) {
            PlayerEvent event = new PlayerEvent();
            event.setType(2001);

            if (mPlayerListener != null) {
                mPlayerListener.onPlayEvent(event);
            }
        }
    }

    @Override
    public void onVideoSizeChanged(IMediaPlayer mp, int width, int height, int sar_num, int sar_den) {
        if (mPlayerListener != null) {
            mPlayerListener.onVideoSizeChange(width, height);
        }
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        LogUtil.d(TAG, " onError , what : " + what + "; extra : " + extra);

        long currTime = System.currentTimeMillis();
        long duration = currTime - reportTime;

        PlayerEvent event = new PlayerEvent();
        // -10000 does not end playback here. It schedules retryTask in five seconds, which any
        // onInfo in the meantime cancels.
        if (what == -10000) {
            mHandler.removeCallbacks(retryTask);
            mHandler.postDelayed(retryTask, 5 * 1000);
        } else {
            // Example: errors at 0 s, 60 s and 301 s send an alarm at 0 s only, since 301 s - 0 s
            // = 301 000 ms is not over 300 000 ms. The next alarm goes out at the first error
            // after 300 s.
            if (reportTime == 0 || duration > 5 * 60 * 1000) {
                reportTime = currTime;
                AssistService.reportServiceAlarm("playurl : " + mPlayUrl + "; errorCode : " + what, "3008", "3");
            }

            event.setType(2002);
            if (mPlayerListener != null) {
                mPlayerListener.onPlayEvent(event);
            }

            // stop() acts only when mStatus is 0, so an error during preparation leaves the native
            // player unstopped.
            stop();
        }
        return false;
    }

    // 出错后 5 秒内没有新的 info 回调时，上报并通知无响应
    Runnable retryTask = new Runnable() {
        @Override
        public void run() {
            long currTime = System.currentTimeMillis();
            long duration = currTime - reportTime;

            PlayerEvent event = new PlayerEvent();
            if (reportTime == 0 || duration > 5 * 60 * 1000) {
                reportTime = currTime;
                AssistService.reportServiceAlarm("playurl : " + mPlayUrl, "3003", "3");
            }

            event.setType(2005);
            if (mPlayerListener != null) {
                mPlayerListener.onPlayEvent(event);
            }
        }
    };
}
