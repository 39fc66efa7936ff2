/*
 * Stand-in for the ijkplayer library (tv.danmaku.ijk.media.player, native code): a plain player of
 * the URL, driven by a timer. It decodes nothing: preparing opens the URL and reads it (an HLS
 * playlist gives the length and bit rate), then it reports prepared, rendering started, position,
 * the buffering a seek causes and completion as the real player does, and an error when the URL
 * cannot be read.
 */
package tv.danmaku.ijk.media.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class IjkMediaPlayer implements IMediaPlayer {

    public static final int OPT_CATEGORY_FORMAT = 1;
    public static final int OPT_CATEGORY_CODEC = 2;
    public static final int OPT_CATEGORY_PLAYER = 4;

    public static final int SDL_FCC_RV32 = 0x32335652;

    public static final int IJK_LOG_ERROR = 6;

    private static final int READ_LIMIT = 1 << 20;
    private static final int TIMEOUT_MS = 10000;
    private static final int REBUFFER_MS = 200;

    /** Callbacks run on the looper of the thread that made the player, else on the main one. */
    private final Handler mEventHandler;
    private final Map<String, Long> mLongOptions = new HashMap<>();
    private final Map<String, String> mStringOptions = new HashMap<>();

    private OnPreparedListener mOnPreparedListener;
    private OnCompletionListener mOnCompletionListener;
    private OnVideoSizeChangedListener mOnVideoSizeChangedListener;
    private OnErrorListener mOnErrorListener;
    private OnInfoListener mOnInfoListener;

    private SurfaceHolder mSurfaceHolder;
    private boolean mScreenOnWhilePlaying;
    private String mDataSource;
    /** Bumped by reset/release, so the work of an earlier source reports nothing. */
    private int mGeneration;
    private boolean mPrepared;
    private boolean mPlaying;
    private boolean mRenderingStarted;
    /** Length in ms; 0 when the stream has no end (live) or its length is not known. */
    private long mDuration;
    private long mBasePosition;
    private long mStartedAt;
    private long mTcpSpeed;
    private long mBitRate;

    private final Runnable mCompletion = new Runnable() {
        @Override
        public void run() {
            OnCompletionListener listener;
            synchronized (IjkMediaPlayer.this) {
                mBasePosition = mDuration;
                mPlaying = false;
                listener = mOnCompletionListener;
            }
            if (listener != null) {
                listener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    public IjkMediaPlayer() {
        Looper looper = Looper.myLooper();
        mEventHandler = new Handler(looper != null ? looper : Looper.getMainLooper());
    }

    /** Nothing native to load in the stand-in. */
    public static void loadLibrariesOnce(IjkLibLoader libLoader) {
    }

    /** Nothing native to profile in the stand-in. */
    public static void native_profileBegin(String libName) {
    }

    /** The stand-in writes no native log. */
    public static void native_setLogLevel(int level) {
    }

    /**
     * The category is ignored and options are kept by name only; of them the stub reads just
     * start-on-prepared and user-agent, while the real player hands each option to its native core
     * under its category.
     */
    public synchronized void setOption(int category, String name, long value) {
        mLongOptions.put(name, value);
    }

    public synchronized void setOption(int category, String name, String value) {
        mStringOptions.put(name, value);
    }

    /**
     * The holder only drives keep-screen-on and no frame is ever drawn to it, unlike the real
     * player, which renders video onto the surface.
     */
    public synchronized void setDisplay(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        updateScreenOn();
    }

    public synchronized void setScreenOnWhilePlaying(boolean screenOn) {
        mScreenOnWhilePlaying = screenOn;
        updateScreenOn();
    }

    private void updateScreenOn() {
        if (mSurfaceHolder != null) {
            mSurfaceHolder.setKeepScreenOn(mScreenOnWhilePlaying && mPlaying);
        }
    }

    public synchronized void setDataSource(String path) throws IOException {
        if (path == null) {
            throw new IllegalArgumentException("no data source");
        }
        mDataSource = path;
    }

    /** Opens and reads the URL on a worker thread, then reports prepared or an error. */
    public synchronized void prepareAsync() throws IllegalStateException {
        if (mDataSource == null) {
            throw new IllegalStateException("prepareAsync before setDataSource");
        }
        final int generation = mGeneration;
        final String path = mDataSource;
        final String userAgent = mStringOptions.get("user-agent");
        new Thread("IjkMediaPlayer-prepare") {
            @Override
            public void run() {
                try {
                    final Probe probe = Probe.open(path, userAgent);
                    mEventHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            onProbed(generation, probe);
                        }
                    });
                } catch (final IOException e) {
                    mEventHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            notifyError(generation, MEDIA_ERROR_IJK_PLAYER, 0);
                        }
                    });
                }
            }
        }.start();
    }

    private void onProbed(int generation, Probe probe) {
        OnPreparedListener listener;
        boolean autoStart;
        synchronized (this) {
            if (generation != mGeneration) {
                return;
            }
            mDuration = probe.durationMs;
            mBitRate = probe.bitRate;
            mTcpSpeed = probe.bytesPerSecond;
            mPrepared = true;
            listener = mOnPreparedListener;
            Long startOnPrepared = mLongOptions.get("start-on-prepared");
            autoStart = startOnPrepared == null || startOnPrepared != 0;
        }
        if (listener != null) {
            listener.onPrepared(this);
        }
        if (autoStart) {
            start();
        }
    }

    private void notifyError(int generation, int what, int extra) {
        OnErrorListener listener;
        synchronized (this) {
            if (generation != mGeneration) {
                return;
            }
            listener = mOnErrorListener;
        }
        if (listener != null) {
            listener.onError(this, what, extra);
        }
    }

    /** Starts or resumes; before prepared it does nothing. */
    public synchronized void start() throws IllegalStateException {
        if (!mPrepared || mPlaying) {
            return;
        }
        if (mDuration > 0 && mBasePosition >= mDuration) {
            mBasePosition = 0;
        }
        mPlaying = true;
        mStartedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
        updateScreenOn();
        if (!mRenderingStarted) {
            mRenderingStarted = true;
            final int generation = mGeneration;
            mEventHandler.post(new Runnable() {
                @Override
                public void run() {
                    notifyInfo(generation, MEDIA_INFO_VIDEO_RENDERING_START);
                    notifyInfo(generation, MEDIA_INFO_AUDIO_RENDERING_START);
                }
            });
        }
    }

    private void notifyInfo(int generation, int what) {
        OnInfoListener listener;
        synchronized (this) {
            if (generation != mGeneration) {
                return;
            }
            listener = mOnInfoListener;
        }
        if (listener != null) {
            listener.onInfo(this, what, 0);
        }
    }

    private void scheduleCompletion() {
        mEventHandler.removeCallbacks(mCompletion);
        if (mPlaying && mDuration > 0) {
            mEventHandler.postDelayed(mCompletion, mDuration - mBasePosition);
        }
    }

    public synchronized void pause() throws IllegalStateException {
        if (mPlaying) {
            mBasePosition = getCurrentPosition();
            mPlaying = false;
            mEventHandler.removeCallbacks(mCompletion);
            updateScreenOn();
        }
    }

    /** Stopped needs a new prepareAsync before it plays again. */
    public synchronized void stop() throws IllegalStateException {
        pause();
        mPrepared = false;
        mRenderingStarted = false;
    }

    public synchronized void seekTo(long msec) throws IllegalStateException {
        if (!mPrepared) {
            return;
        }
        mBasePosition = Math.max(0, mDuration > 0 ? Math.min(msec, mDuration) : msec);
        mStartedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
        // The stream buffers again from the new position: buffering start, then end.
        final int generation = mGeneration;
        // Every seek reports buffering start at once and buffering end REBUFFER_MS (200 ms) later,
        // whatever the network does, and this stub has no seek-complete listener to tell.
        mEventHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyInfo(generation, MEDIA_INFO_BUFFERING_START);
            }
        });
        mEventHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                notifyInfo(generation, MEDIA_INFO_BUFFERING_END);
            }
        }, REBUFFER_MS);
    }

    public synchronized void reset() {
        stop();
        mGeneration++;
        mDataSource = null;
        mDuration = 0;
        mBasePosition = 0;
        mTcpSpeed = 0;
        mBitRate = 0;
        mLongOptions.clear();
        mStringOptions.clear();
        mEventHandler.removeCallbacksAndMessages(null);
    }

    public synchronized void release() {
        reset();
        mSurfaceHolder = null;
        mOnPreparedListener = null;
        mOnCompletionListener = null;
        mOnVideoSizeChangedListener = null;
        mOnErrorListener = null;
        mOnInfoListener = null;
    }

    public synchronized long getDuration() {
        return mDuration;
    }

    public synchronized long getCurrentPosition() {
        long position = mBasePosition;
        // The position is the base plus the uptime since start, capped at the length, not a clock
        // of decoded media: a base of 5000 ms after 2000 ms of playing gives 7000 ms, or 6000 ms
        // when the length is 6000.
        if (mPlaying) {
            position += SystemClock.uptimeMillis() - mStartedAt;
        }
        return mDuration > 0 ? Math.min(position, mDuration) : position;
    }

    public synchronized boolean isPlaying() {
        return mPlaying;
    }

    /** Bytes per second measured while the URL was read. */
    public synchronized long getTcpSpeed() {
        return mTcpSpeed;
    }

    /** Bits per second a playlist announces (BANDWIDTH), else 0. */
    public synchronized long getBitRate() {
        return mBitRate;
    }

    public synchronized void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public synchronized void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /**
     * The listener is kept but never called, because the stub learns no video size; the real
     * player calls it once the size is known.
     */
    public synchronized void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
        mOnVideoSizeChangedListener = listener;
    }

    public synchronized void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public synchronized void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    /** What reading the URL told: length, bit rate and the read speed. */
    private static final class Probe {
        long durationMs;
        long bitRate;
        long bytesPerSecond;

        static Probe open(String path, String userAgent) throws IOException {
            Probe probe = new Probe();
            long begin = SystemClock.elapsedRealtime();
            byte[] body = read(path, userAgent);
            long elapsed = Math.max(1, SystemClock.elapsedRealtime() - begin);
            // The speed is measured once, over the first download, whereas the real player
            // measures it while streaming: 500000 bytes in 250 ms gives 500000 * 1000 / 250 =
            // 2000000 bytes per second.
            probe.bytesPerSecond = body.length * 1000L / elapsed;
            String text = new String(body, StandardCharsets.UTF_8);
            // Only a body that starts with #EXTM3U yields a length; any other URL leaves the
            // duration at 0, so no completion is ever scheduled for it, whereas the real player
            // knows the length of a file it decodes.
            if (text.startsWith("#EXTM3U")) {
                String variant = probe.parsePlaylist(text);
                if (variant != null) {
                    probe.parsePlaylist(new String(read(new URL(new URL(path), variant).toString(), userAgent),
                            StandardCharsets.UTF_8));
                }
            }
            return probe;
        }

        /**
         * Reads an HLS playlist. A media playlist with an end gives its length (a live one has
         * none); a master playlist gives its first stream's bandwidth and URI, returned to be read.
         */
        private String parsePlaylist(String text) {
            double seconds = 0;
            boolean ended = false;
            boolean variantNext = false;
            for (String line : text.split("\r?\n")) {
                line = line.trim();
                if (line.startsWith("#EXTINF:")) {
                    int comma = line.indexOf(',');
                    seconds += Double.parseDouble(line.substring(8, comma < 0 ? line.length() : comma));
                } else if (line.startsWith("#EXT-X-ENDLIST")) {
                    ended = true;
                } else if (line.startsWith("#EXT-X-STREAM-INF:")) {
                    int at = line.indexOf("BANDWIDTH=");
                    if (at >= 0) {
                        String value = line.substring(at + 10).split(",")[0];
                        bitRate = Long.parseLong(value.trim());
                    }
                    variantNext = true;
                } else if (variantNext && !line.isEmpty() && !line.startsWith("#")) {
                    return line;
                }
            }
            durationMs = ended ? Math.round(seconds * 1000) : 0;
            return null;
        }

        private static byte[] read(String path, String userAgent) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(path).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent);
            }
            try {
                if (connection.getResponseCode() >= 400) {
                    throw new IOException("HTTP " + connection.getResponseCode() + " for " + path);
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                try (InputStream in = connection.getInputStream()) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while (out.size() < READ_LIMIT && (n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
                return out.toByteArray();
            } finally {
                connection.disconnect();
            }
        }
    }
}
