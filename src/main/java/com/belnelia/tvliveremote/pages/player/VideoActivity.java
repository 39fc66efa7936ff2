/*
 * Full-screen player screen that plays either a live channel program inside a fixed start/end
 * window (mChannelId above zero) or an on-demand URL, optionally with a list of episodes or
 * alternative sources. Playback starts once the surface exists: surfaceCreated calls convertUrl,
 * which either resolves a short link over HTTP or calls gotoPlay to start PlayerManager and arm a
 * timeout. Player events arrive in onPlayEvent and become messages for MyHandler. MyHandler also
 * runs a one-second progress tick, network speed sampling, loading hints and automatic stream or
 * decoder switching when playback stalls. Remote keys in dispatchKeyEvent and package-scoped
 * broadcasts in mReceiver drive seeking, pausing, stopping and the menu and episode panels, while
 * lifecycle callbacks register listeners, report statistics and stop the tick.
 */
package com.belnelia.tvliveremote.pages.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belnelia.BaseApplication;
import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.base.net.http.framework.enums.HttpMethod;
import com.belnelia.base.net.http.framework.usecase.HttpRequest;
import com.belnelia.base.util.CommonUtil;
import com.belnelia.base.util.DESCoder;
import com.belnelia.base.util.JsonUtil;
import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.PackageUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.base.util.ToastUtil;
import com.belnelia.nmagent.AssistService;
import com.belnelia.nmagent.bean.nms.request.LagInfo;
import com.belnelia.nmagent.util.DeviceUtil;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.bean.BaiduYunPan;
import com.belnelia.tvliveremote.bean.player.response.LongUrlInfo;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.live.manager.LiveManager;
import com.belnelia.tvliveremote.mplayer.PlayerEvent;
import com.belnelia.tvliveremote.mplayer.PlayerManager;
import com.belnelia.tvliveremote.mplayer.inteface.PlayerListener;
import com.belnelia.tvliveremote.mplayer.layer.PlateLayer;
import com.belnelia.tvliveremote.mplayer.layer.Progresslayer;
import com.belnelia.tvliveremote.pages.event.DlnaEvent;
import com.belnelia.tvliveremote.pages.launcher.LauncherActivity;
import com.belnelia.tvliveremote.pages.launcher.js.JsManager;
import com.belnelia.tvliveremote.pages.portal.ProgramContract;
import com.belnelia.tvliveremote.pages.portal.ProgramPresenter;
import com.belnelia.tvliveremote.pages.portal.model.DeviceInfo;
import com.belnelia.tvliveremote.pages.portal.model.LibraryProgramInfo;
import com.belnelia.tvliveremote.pages.portal.model.ProgramInfo;
import com.belnelia.tvliveremote.pages.portal.model.ProgramListInfo;
import com.belnelia.tvliveremote.pages.portal.model.SourceInfo;
import com.belnelia.tvliveremote.pages.portal.model.SubProgram;
import com.belnelia.tvliveremote.pages.portal.newPages.VideoDetailActivity;
import com.belnelia.tvliveremote.pages.portal.usecase.AddVideo2Library;
import com.belnelia.tvliveremote.pages.portal.usecase.GetDeviceInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetLinkcode;
import com.belnelia.tvliveremote.pages.portal.usecase.GetProgram;
import com.belnelia.tvliveremote.pages.portal.usecase.GetProgramByUrl;
import com.belnelia.tvliveremote.pages.portal.usecase.GetProgramList;
import com.belnelia.tvliveremote.pages.portal.usecase.GetQrcode;
import com.belnelia.tvliveremote.utils.StatisticsUtil;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements three callbacks. SurfaceHolder.Callback hands the surface to PlayerManager and starts
 * playback, PlayerListener receives player events and video size changes, and ProgramContract.View
 * receives episode and related-program lists from ProgramPresenter. Many fields below are shared
 * between the main thread, the handler and the short-lived worker threads that look up live URLs.
 */
public class VideoActivity extends BasePlayerActivity implements SurfaceHolder.Callback,
        PlayerListener, ProgramContract.View {
    private static final int TIMES_MOVE_SEEKBAR_START = 2;

    /**
     * Message codes handled by MyHandler. Each must stay distinct, because removeMessages and
     * sendEmptyMessage use them to cancel and replace pending work of the same kind.
     */
    private static final int MSG_SEEKBAR = 0;
    private static final int MSG_SEEK = 1;
    private static final int MSG_PLAY = 2;
    private static final int MSG_NETSIZE = 4;
    private static final int MSG_SPEED = 3;
    private static final int MSG_TIMESHOW = 5;
    private static final int MSG_LOADING = 6;
    private static final int MSG_PLAY_ERROR = 7;
    private static final int MSG_PLAY_SUCCESS = 8;
    private static final int MSG_PLAY_COMPLETE = 9;

    // 方向定义
    private static final int DIRECTION_LEFT = -1;
    /**
     * Sign multiplied with the step in doLeftSeekBar and doRightSeekBar, so incrementProgressBy
     * moves the bar back for DIRECTION_LEFT and forward for DIRECTION_RIGHT.
     */
    private static final int DIRECTION_RIGHT = 1;

    /**各类播放器播放超时时间*/
    private static final int MOVIE_PLAYER_TIMEOUT = 30000; //点播播放器30秒超时
    /**
     * Both timeouts are the delay of MSG_PLAY after gotoPlay or a buffering-start event. If no
     * start, buffering-end, complete or error event removes it first, MSG_PLAY switches the live
     * stream or the decoder. Divided by 1000, they are also the number of seconds over which
     * totalSpeed is averaged.
     */
    private static final int CHANNEL_PLAYER_TIMEOUT = 20000; //直播播放器20秒超时

    /**
     * Broadcast action accepted by mReceiver. When its boolean EXTRA_RESULT extra is true, the
     * activity plays a fixed loopback playlist address; when it is false or missing, only a log
     * line is written.
     */
    public static final String ACTION_URL = "com.belnelia.tvliveremote.VideoActivity.ACTION.URL";
    public static final String EXTRA_RESULT = "com.belnelia.tvliveremote.VideoActivity.EXTRA.URL";
    private static final String TAG = "VideoActivity";
    /**
     * Query parameter names read by convertUrl. A value of exactly true for TINY_URL sends the URL
     * through getLongUrl, and M3U8FORMHTTP also set to true selects the second Business value for
     * the resolved result.
     */
    private static final String TINY_URL = "tinyurl";
    private static final String M3U8FORMHTTP = "getm3u8formhttp";

    /**
     * Custom surface view. gotoPlay and onVideoSizeChange tell it whether a live channel is shown,
     * and for live video it is given the full screen size.
     */
    public VideoSurface mSurfaceView = null;
    /**
     * Holder of the current surface, set in surfaceCreated and cleared in surfaceDestroyed.
     * onNewIntent restarts playback only while it is non-null; otherwise the next surfaceCreated
     * does so.
     */
    private SurfaceHolder mHolder;
    private RelativeLayout mVideoNoteBg;
    public TextView mVideoNoteTxt;
    private RelativeLayout mVerticalBarLayer;
    private PlateLayer mPlate;
    private Progresslayer mProgressLayer;
    private RelativeLayout mPlayerControl;
    private ImageView mSeekIcon;
    private ImageView mLoadingImage;
    private TextView mTitleText;//当前正在播放的视频名称
    private TextView mCurTimeText;//当前时间
    private TextView mCurSpeedText;//当前下载速度
    /**
     * Time in milliseconds of the last back press that showed the exit toast. A second press
     * within 2000 ms of it leaves the player.
     */
    private long mExitTime;
    /**
     * Read from the reStart extra, default true. When set, leaving with the back key also starts
     * LauncherActivity.
     */
    private boolean reStartPortal = true;
    /**
     * Index of the live stream in use, passed to LiveManager.getPlayUrl. It is reset to 0 for
     * every new intent, chosen from the menu, and advanced with wrap-around by MSG_PLAY.
     */
    private int mCurStreamIndex = 0;


    /**
     * URL being played. convertUrl does nothing while it is empty, and the live paths set it to
     * null so that the TextUtils.isEmpty checks in initPlayerData and playComplete fetch a fresh
     * URL.
     */
    private String mPlayUrl;
    /**
     * Screen size in pixels, taken in onCreate. onVideoSizeChange uses it to centre on-demand
     * video and passes it to the surface for live video.
     */
    private int mSurfaceViewWidth;
    private int mSurfaceViewHeight;
    /**
     * Content provider name from the provider extra, which may be null. reportLag replaces an
     * empty value with PROVIDER_UNKNOWN before sending.
     */
    private String mProvider = PROVIDER_UNKNOWN;
    private static final String PROVIDER_UNKNOWN = "unknown";


    /**
     * Created during field initialisation, which happens on the main thread, so its messages and
     * posted runnables run on the main looper even when sent from worker threads or player
     * callbacks.
     */
    private Handler mHandler = new MyHandler(this);


    /**
     * Kilobytes summed once per second by MSG_NETSIZE. gotoPlay and a buffering-start event clear
     * it, and each lag report that uses it clears it again, so every average covers one window.
     */
    private long totalSpeed = 0;
    /**
     * Set when a left or right key actually moved the progress bar. The key-up handler then
     * schedules MSG_SEEK and clears it, and while it is set the tick does not schedule a loading
     * hint.
     */
    private boolean isDoLeftRight = false;
    /**
     * When true, the next MSG_SEEKBAR run returns without sending the following tick, which ends
     * the one-second loop. Code that restarts playback sets it false before calling
     * initSeekBarBackHandler.
     */
    private boolean isKillThreadFlag = false;
    /**
     * True once playback has started (playSuccess) or a live seek URL has been obtained. The tick
     * counts progress only while it is true; otherwise the tick may schedule the loading hint.
     */
    private boolean isBufferReady = false;

    /**
     * Holds the activity through a WeakReference, so messages delayed by up to 30 seconds do not
     * keep a finished activity in memory. Every case reaches the activity through mActivity.get()
     * after the null check.
     */
    private static class MyHandler extends Handler {
        private WeakReference<VideoActivity> mActivity = null;

        public MyHandler(VideoActivity activity) {
            mActivity = new WeakReference<VideoActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            // The activity has been garbage collected. The message is dropped and, for the tick,
            // no further tick is sent.
            if (mActivity.get() == null) {
                LogUtil.d(TAG, " activity already exit, return");
                return;
            }
            switch (msg.what) {
                // One-second tick that advances the progress bar itself, one unit per second,
                // instead of reading a position from the player. Pausing or a not-ready buffer
                // stops the counting, but the tick keeps rescheduling.
                case MSG_SEEKBAR:
                    if (mActivity.get().isKillThreadFlag) {
                        LogUtil.d(TAG, " isKillThreadFlag return");
                        break;
                    }
                    if (!mActivity.get().isPause) {
                        if (mActivity.get().isBufferReady) {
                            // A max of 0 means the length is not known yet. A live program whose
                            // mEndTime is 3600 seconds after mStartTime gives max 3600 and a seek
                            // step of 3600 / 90 = 40; an on-demand duration of 5400000 ms gives
                            // 5400.
                            if (mActivity.get().mProgressLayer.getMax() == 0) {
                                int total;
                                if (mActivity.get().mChannelId > 0) {
                                    total = (int) (mActivity.get().mEndTime - mActivity.get().mStartTime);
                                } else {
                                    total = PlayerManager.getInstance().getDuration() / 1000;
                                }
                                mActivity.get().mProgressLayer.setMax(total);
                                mActivity.get().setMovieDuration(total);
                                mActivity.get().mProgressLayer.setEndTime(mActivity.get().stringForTime
                                        (total));
                            } else {
                                // Counts one second per tick while below max and moves the popup
                                // label to the same time; for example, 59 becomes 60, shown as
                                // 01:00.
                                int progress = mActivity.get().mProgressLayer.getProgress();
                                if (progress < mActivity.get().mProgressLayer.getMax()) {
                                    mActivity.get().mProgressLayer.setProgress(progress + 1);
                                    mActivity.get().mProgressLayer.updatePopWindows(mActivity.get()
                                            .stringForTime(progress + 1));
                                } else {
                                    // Reaching max stops the player and shows the play-over note
                                    // once. For on-demand content the plate and control bar are
                                    // hidden and isKillThreadFlag ends the tick; for live content
                                    // the tick keeps running.
                                    PlayerManager.getInstance().stop();
                                    if (mActivity.get().mVideoNoteBg.getVisibility() != View
                                            .VISIBLE) {
                                        mActivity.get().mVerticalBarLayer.setVisibility(View.GONE);
                                        mActivity.get().mVideoNoteBg.setVisibility(View.VISIBLE);
                                        mActivity.get().mVideoNoteTxt.setText(R.string
                                                .playOver);
                                        mActivity.get().isPlayComplete = true;
                                        if (mActivity.get().mChannelId <= 0) {
                                            mActivity.get().mPlate.hide();
                                            mActivity.get().mPlayerControl.setVisibility(View.GONE);
                                            mActivity.get().isKillThreadFlag = true;
                                        }
                                    }

                                }
                            }
                        } else {
                            // While the buffer is not ready, a loading hint is scheduled 1.5 s
                            // later. This is skipped when the loading layer is already showing,
                            // when a buffering-start event has already queued one (isPostLoading),
                            // or when the user is in the middle of a left/right seek.
                            if (mActivity.get().mVerticalBarLayer.getVisibility() != View.VISIBLE
                                    && !mActivity.get().isPostLoading && !mActivity.get().isDoLeftRight) {
                                mActivity.get().mHandler.sendEmptyMessageDelayed(MSG_LOADING, 1500);
                            }
                        }
                    } else {
                        LogUtil.d(TAG, " -- is puase status ");
                    }

                    // Reschedules itself, so one chain of ticks runs until isKillThreadFlag is set
                    // or MSG_SEEKBAR is removed. initSeekBarBackHandler removes any pending tick
                    // before sending, which keeps it to a single chain.
                    if (mActivity.get().mHandler != null) {
                        mActivity.get().mHandler.sendEmptyMessageDelayed(MSG_SEEKBAR, 1000);
                    } else {
                        LogUtil.e(TAG, "seekBarBackHandler == null");
                    }
                    break;
                // Applies the progress bar value, in seconds, as the new position, after clearing
                // the completion and kill flags.
                case MSG_SEEK:
                    final int seekTime = mActivity.get().mProgressLayer.getProgress();
                    LogUtil.d(TAG, " run seek to : " + seekTime);
                    mActivity.get().isKillThreadFlag = false;
                    mActivity.get().isPlayComplete = false;
                    // Live seeking builds a new URL with an offset in seconds of mStartTime +
                    // seekTime - now, which is negative for a moment in the past. A program that
                    // began 3000 s ago, sought to 600, gives -2400.
                    if (mActivity.get().mChannelId > 0) {
                        // Player type 1 is hardware decoding, by the type list further down. For
                        // the other types, the player is stopped before the worker thread starts
                        // the new URL.
                        if (PlayerManager.getInstance().getPlayerType() != 1) {
                            PlayerManager.getInstance().stop();
                        }
                        // The URL lookup runs on a worker thread, and gotoPlay is called from that
                        // thread.
                        new Thread() {
                            @Override
                            public void run() {
                                int groupId = LiveManager.getInstance().getGroupIdByChannelId(mActivity.get().mChannelId);
                                String playUrl = LiveManager.getInstance().getPlayUrl(groupId, mActivity.get().mChannelId, mActivity
                                                .get().mCurStreamIndex,
                                        (int)
                                                (mActivity.get().mStartTime + seekTime - System
                                                        .currentTimeMillis() / 1000));
                                LogUtil.d(TAG, " seek channel[" + mActivity.get().mChannelId + "] play url : " +
                                        playUrl);
                                // When getPlayUrl returns the fixed error address compared here,
                                // nothing is played and isBufferReady stays as it was.
                                if (!"http://www.baidu.com/playurl_err".equals(playUrl)) {
                                    // Marked ready before the new URL starts, so the tick resumes
                                    // counting from the sought position.
                                    mActivity.get().isBufferReady = true;
                                    mActivity.get().gotoPlay(playUrl);
                                }
                            }
                        }.start();
                    } else {
                        // On-demand content seeks inside the current stream. PlayerManager takes
                        // milliseconds, so 600 becomes 600000.
                        PlayerManager.getInstance().seek(seekTime * 1000);
                    }
                    break;
                // Fires when no start, buffering-end, complete or error event cancelled the
                // timeout armed by gotoPlay or by buffering start. A live channel with several
                // streams moves to the next one, a single-stream channel re-seeks to the current
                // position, and on-demand content switches decoder through changePlayerCodec.
                case MSG_PLAY:
                    if (mActivity.get().mChannelId > 0) {
                        int cnlStreamSize = LiveManager.getInstance().getStreamSizeByChannelId(mActivity.get().mChannelId);
                        LogUtil.d(TAG, " - channel[" + mActivity.get().mChannelId + "] stream size : " +
                                cnlStreamSize);
                        if (cnlStreamSize > 1) {
                            // Pre-increment, then wrap. With 3 streams and index 2, the index
                            // becomes 3, which is not below 3, so it is reset to 0 and stream 0 is
                            // played.
                            if (cnlStreamSize > ++mActivity.get().mCurStreamIndex) {
                                mActivity.get().changeMediaStream();
                            } else {
                                mActivity.get().mCurStreamIndex = 0;
                                mActivity.get().changeMediaStream();
                            }
                        } else {
                            // With a single stream there is nothing to switch to, so the note is
                            // hidden and MSG_SEEK restarts the same stream at the bar's position.
                            if (mActivity.get().mVideoNoteBg.getVisibility() == View.VISIBLE) {
                                mActivity.get().mVideoNoteBg.setVisibility(View.GONE);
                            }
                            mActivity.get().mHandler.removeMessages(MSG_SEEK);
                            mActivity.get().mHandler.sendEmptyMessage(MSG_SEEK);
                        }

                    } else {
                        mActivity.get().changePlayerCodec();
                    }
                    // totalSpeed holds KB summed once per second by MSG_NETSIZE. It is divided by
                    // the timeout in seconds, so 4000 KB over 20 s gives 200 KB/s. The lag length
                    // passed on is the timeout in ms.
                    long speed = mActivity.get().totalSpeed / ((mActivity.get().mChannelId > 0
                            ? CHANNEL_PLAYER_TIMEOUT : MOVIE_PLAYER_TIMEOUT) / 1000);
                    // The lag length reported is the whole timeout, since the timeout elapsed with
                    // no event cancelling it.
                    if (mActivity.get().mChannelId > 0) {
                        mActivity.get().reportLag(CHANNEL_PLAYER_TIMEOUT, speed);
                    } else {
                        mActivity.get().reportLag(MOVIE_PLAYER_TIMEOUT, speed);
                    }
                    // Cleared so the next average starts from zero.
                    mActivity.get().totalSpeed = 0;
                    break;
                //显示网络速度
                case MSG_SPEED:
                    // When the player's own speed is positive, it is shown divided by 1024 as KB/s
                    // and refreshed every second. Otherwise, the device counter's growth over the
                    // last 2 s is divided by 1024 and halved, so a growth of 409600 shows 200KB/s,
                    // and that reading repeats every 2 s.
                    long curSpeed = PlayerManager.getInstance().getCurSpeed();
                    if (curSpeed > 0) {
                        mActivity.get().mCurSpeedText.setText(curSpeed / 1024 + "KB/s");
                        mActivity.get().mHandler.sendEmptyMessageDelayed(MSG_SPEED, 1000);
                    } else {
                        mActivity.get().mCurSpeedText.setText((int) ((CommonUtil
                                .getNetDataFromDev() - mActivity.get()
                                .curSpeedSize) / 1024 / 2) + "KB/s");
                        mActivity.get().curSpeedSize = CommonUtil.getNetDataFromDev();
                        mActivity.get().mHandler.sendEmptyMessageDelayed(MSG_SPEED, 2000);
                    }
                    break;
                // Per-second sample for lag reports. The player's speed is used when non-zero;
                // otherwise, the device counter difference since the previous sample is used. The
                // first sample after switching to the counter adds 0 because lastNetDataSize is
                // still 0, and resetting it to 0 while the player reports speed makes a later
                // switch start from a fresh baseline.
                case MSG_NETSIZE:
                    curSpeed = PlayerManager.getInstance().getCurSpeed();
                    if (curSpeed == 0) {
                        if (mActivity.get().lastNetDataSize != 0) {
                            curSpeed = CommonUtil.getNetDataFromDev() - mActivity
                                    .get().lastNetDataSize;
                        }
                        mActivity.get().lastNetDataSize = CommonUtil.getNetDataFromDev();
                    } else {
                        mActivity.get().lastNetDataSize = 0;
                    }
                    // Stored in kilobytes, so a sample of 204800 adds 200.
                    mActivity.get().totalSpeed += curSpeed / 1024;
                    mActivity.get().mHandler.sendEmptyMessageDelayed(MSG_NETSIZE, 1000);
                    break;
                // Sent 8 s after seekBarTimeShow; it only hides the control bar.
                case MSG_TIMESHOW:
                    mActivity.get().mPlayerControl.setVisibility(View.GONE);
                    break;
                // Clears isPostLoading so the tick can queue another hint, then pauses the player.
                // Buffering-end and start events resume it.
                case MSG_LOADING:
                    mActivity.get().isPostLoading = false;
                    PlayerManager.getInstance().pause();
                    mActivity.get().showLoadingHint();
                    break;
                // msg.obj carries the message text from onPlayEvent. Nothing happens while the
                // note is already visible, so repeated errors neither stack up nor trigger several
                // switches.
                case MSG_PLAY_ERROR:
                    LogUtil.d(TAG, " -- MSG_PLAY_ERROR");
                    if (mActivity.get().mVideoNoteBg.getVisibility() != View.VISIBLE) {
                        mActivity.get().mPlate.hide();
                        mActivity.get().mVerticalBarLayer.setVisibility(View.GONE);
                        mActivity.get().mPlayerControl.setVisibility(View.GONE);
                        mActivity.get().mVideoNoteBg.setVisibility(View.VISIBLE);
                        mActivity.get().mVideoNoteTxt.setText((String) msg.obj);
                        mActivity.get().isBufferReady = false;
                        if(mActivity.get().mChannelId > 0){//直播节目自动切换源
                            mActivity.get().mHandler.sendEmptyMessageDelayed(MSG_PLAY, 500); //500毫秒切换到下一个源
                        }else if(null != mActivity.get().mSourceInfoList&&mActivity.get().mSourceInfoList.size()>0){
                            // Finds the source whose href equals mPlayUrl and takes the next one,
                            // wrapping from the last back to 0; with 3 sources and index 2
                            // playing, index becomes 0. If no href matches, index stays 0 and the
                            // first source is played.
                            int index = 0;
                            for (int i = 0; i<mActivity.get().mSourceInfoList.size(); i++){
                                if(!TextUtils.isEmpty(mActivity.get().mPlayUrl)&&
                                        mActivity.get().mPlayUrl.equals
                                                (mActivity.get().mSourceInfoList.get(i).getHref())){
                                    if(i == mActivity.get().mSourceInfoList.size()-1){
                                        index = 0;
                                    } else{
                                        index = i +1;
                                    }
                                    break;
                                }
                            }
                            // The toast uses the target source's desc with spaces and newlines
                            // removed, the same cleanup the episode grid applies.
                            ToastUtil.showToastMsg("当前播放源无效，正在为你切换到下一播放源（或集）“"+ mActivity
                                    .get().mSourceInfoList.get(index).getDesc().replace(" ", "")
                                    .replace("\n","")+"”");
                            mActivity.get().gotoPlayNextSource(index); //自动切换源
                        }
                    }

                    break;
                // Both are sent through the handler, so the UI work in playSuccess and
                // playComplete runs on the main thread whichever thread delivered the player
                // event.
                case MSG_PLAY_SUCCESS:
                    mActivity.get().playSuccess();
                    break;
                case MSG_PLAY_COMPLETE:
                    mActivity.get().playComplete();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Set when playback was paused by the centre key, the pause broadcast or onPause.
     * initPlayerData and the other restart paths resume the player when it is set.
     */
    private boolean isPause = false;
    /**
     * Set when the bar has reached its end. While the note is showing, the centre key then
     * replays, and playSuccess skips its setup while this is true.
     */
    private boolean isPlayComplete = false;

    private RelativeLayout mMenuLayout;
    private ListView mMenuList;
    /**
     * Adapter of the left-hand menu list, whose rows choose between decoder and stream; the
     * right-hand list holds the entries of the chosen row.
     */
    private MenuListAdapter mListAdapter = new MenuListAdapter();
    private int mMenuSelection = 0; /*０－解码方式，１－播放源*/

    private ListView mModelList;
    private ModelAdapter mModelAdapter = new ModelAdapter();
    /**
     * Backs mModelList. It holds decoder names while menu row 0 is selected and stream names while
     * row 1 is selected; getModelType compares against the decoder names in row 0's order.
     */
    private List<String> modelList = new ArrayList<String>();

    private RelativeLayout mSeqNumLayout;  //集数选择界面
    private GridView mSeqNumGrid;
    private HorizontalScrollView mScrollView;
    private HorizontalScrollView mSeqScrollView;

    private RelativeLayout mSeqNumHintLayout; //集数选择界面提示
    private TextView mSeqNumHintText; //集数选择界面提示
    /**
     * Episodes of the live asset, from refreshProgram. When non-empty, they take precedence over
     * mSourceInfoList in SeqNumAdapter, the grid click and the key handlers.
     */
    private List<SubProgram> subProgramList = new ArrayList<SubProgram>();
    private GridView mHotGrid;
    private HotVideoAdapter mHotVideoAdapter;
    /**
     * Related programs shown in the hot grid when the asset's first entry has sequence number 0.
     */
    private List<ProgramListInfo> programListInfos = new ArrayList<ProgramListInfo>();
    /**
     * From the movieId extra. When it is set and no channel is playing, onPause sends the library
     * report.
     */
    private String movieId;

    /**
     * Title in the form ebotongEncrypto produces. Every display and report passes it through
     * ebotongDecrypto first, and it is checked before mVideoName and mLibraryVideoName.
     */
    private String mTitle;
    /**
     * Position in seconds to resume at once playback starts. playSuccess turns a positive value
     * into a seek broadcast and then sets it to 0.
     */
    private int mSeekTime;

    /**
     * Live channel id. Any value above 0 selects the live behaviour throughout, including
     * window-based progress, stream switching and the two-row menu.
     */
    private int mChannelId;
    /**
     * Clock text shown in the control bar, hours and minutes only.
     */
    private SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("HH:mm");

    /**
     * Program window in epoch seconds for live content. The bar's progress is seconds since
     * mStartTime, and its max is mEndTime - mStartTime. Both stay 0 for on-demand content.
     */
    private long mStartTime = 0l;
    private long mEndTime = 0l;
    /**
     * Epoch seconds when the current intent was read. onPause sends a live-view report when this
     * is before mEndTime and a program-exit report otherwise.
     */
    private long mCurrTime = 0;
    /**
     * When set, onResume asks the presenter for the program's episodes, and for live content the
     * down key opens the episode panel only if it is set.
     */
    private String mAssetId;
    private String mFromType;
    private String mFromID;
    /**
     * Kept URL-encoded and shown through Uri.decode.
     */
    private String mVideoName;
    private String mLibraryVideoName; //从云媒体库传进来的视频名字 视频源或集播放列表名称
    /**
     * True from a buffering-start event until its loading message runs, so the tick does not queue
     * a second hint in the meantime.
     */
    private boolean isPostLoading = false;
    /**
     * Uptime in ms at onResume. onPause subtracts it to get the viewing duration sent in reports.
     */
    private long startTime = 0;

    /**
     * Page size of the episode grid for short labels. An adapter built with any other column count
     * (5 here) uses the big item layout and widths. The grid shows all items in one row; the page
     * size only drives scrolling and the hint.
     */
    private static final int DEFAULT_SEQ_GRID_COLUMNS = 10; //列

    /**
     * Alternative sources or episodes from the sourceInfoList extra. It is replaced on each new
     * intent and may become null when that intent lacks the extra.
     */
    private List<SourceInfo> mSourceInfoList = new ArrayList<SourceInfo>();


    /**
     * 广播接收者
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        // Handles the package-scoped control broadcasts registered in registerBroadcast: pause,
        // resume, seek, stop and the ACTION_URL result. playSuccess also sends the seek broadcast
        // to itself to apply a saved resume position.
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // 只处理发给本应用的广播
            if (getPackageName().equals(intent.getPackage())) {
                // Pauses only while the note layer is hidden and the player is playing, so a pause
                // during an error or end note is ignored.
                if ("com.belnelia.video.pause".equals(action)) {
                    LogUtil.d(TAG, "-- receiver pause ");
                    if (mVideoNoteBg.getVisibility() != View.VISIBLE && PlayerManager.getInstance()
                            .isPlaying()) {
                        PlayerManager.getInstance().pause();
                        mPlate.pause();
                        isPause = true;
                    }
                } else if ("com.belnelia.video.resume".equals(action)) {
                    // Resumes only after a pause has set isPause, which serves as the record of
                    // it.
                    if (isPause) {
                        PlayerManager.getInstance().resume();
                        mPlate.hide();
                        isPause = false;
                    }
                } else if ("com.belnelia.video.seek".equals(action)) {
                    // seekTime is in seconds, the same unit as the progress bar, with a default of
                    // 0. The control bar and title are shown and the bar is moved before the
                    // player is told, so the new position is visible at once.
                    LogUtil.d(TAG, "-- receiver seek ");
                    int seekTime = intent.getIntExtra("seekTime", 0);
                    LogUtil.d(TAG, " seekTime = " + seekTime);
                    mPlayerControl.setVisibility(View.VISIBLE);
                    mCurTimeText.setText(mSimpleDateFormat.format(new Date()));
                    // Title priority is the mTitle value after ebotongDecrypto, then the
                    // URL-decoded mVideoName, then mLibraryVideoName, else empty. The bit rate in
                    // Kbps is appended when the player reports one, and the same rule is repeated
                    // wherever the title is refreshed.
                    if (PlayerManager.getInstance().getBitRate()>0) {
                        if (!TextUtils.isEmpty(mTitle)) {
                            mTitleText.setText(DESCoder.getInstance().ebotongDecrypto(mTitle)+" / 码率：" + PlayerManager.getInstance().getBitRate()+ "Kbps");
                        } else if (!TextUtils.isEmpty(mVideoName)) {
                            mTitleText.setText(Uri.decode(mVideoName) + " / 码率：" + PlayerManager.getInstance().getBitRate()+ "Kbps");
                        } else if (!TextUtils.isEmpty(mLibraryVideoName)){
                            mTitleText.setText(mLibraryVideoName + " / 码率：" + PlayerManager.getInstance().getBitRate()+ "Kbps");
                        } else {
                            mTitleText.setText("");
                        }
                    } else{
                        if (!TextUtils.isEmpty(mTitle)) {
                            mTitleText.setText(DESCoder.getInstance().ebotongDecrypto
                                    (mTitle));
                        } else if (!TextUtils.isEmpty(mVideoName)) {
                            mTitleText.setText(Uri.decode(mVideoName));
                        } else if (!TextUtils.isEmpty(mLibraryVideoName)){
                            mTitleText.setText
                                    (mLibraryVideoName);
                        }else {
                            mTitleText.setText("");
                        }
                    }
                    mProgressLayer.setProgress(seekTime);
                    mProgressLayer.updatePopWindows(stringForTime(seekTime));
                    // Live content needs a new URL for the sought time, computed as in MSG_SEEK.
                    // Here the player is stopped for every decoder type before gotoPlay.
                    if (mChannelId > 0) {
                        new Thread() {
                            @Override
                            public void run() {
                                int groupId = LiveManager.getInstance().getGroupIdByChannelId(mChannelId);
                                String playUrl = LiveManager.getInstance().getPlayUrl(groupId, mChannelId, mCurStreamIndex,
                                        (int)
                                                (mStartTime + seekTime - System
                                                        .currentTimeMillis() / 1000));
                                LogUtil.d(TAG, " seek channel[" + mChannelId + "] play url : " +
                                        playUrl);
                                if (!"http://www.baidu.com/playurl_err".equals(playUrl)) {
                                    isBufferReady = true;
                                    PlayerManager.getInstance().stop();
                                    gotoPlay(playUrl);
                                }
                            }
                        }.start();
                    } else {
                        PlayerManager.getInstance().seek(seekTime * 1000);
                    }
                } else if ("com.belnelia.video.stop".equals(action)) {
                    // Stops playback, hides every overlay and closes the activity.
                    LogUtil.d(TAG, "-- receiver stop ");
                    PlayerManager.getInstance().stop();
                    mVerticalBarLayer.setVisibility(View.GONE);
                    mPlayerControl.setVisibility(View.GONE);
                    mPlate.hide();
                    mVideoNoteBg.setVisibility(View.GONE);
                    finish();
                } else if (ACTION_URL.equals(action)) {
                    // A true result starts a fixed loopback playlist address through gotoPlay,
                    // which also arms the play timeout.
                    LogUtil.d(TAG, "receive m3u8 ok");
                    boolean result = intent.getBooleanExtra(EXTRA_RESULT, false);
                    if (result) {
                        String playUrl = "http://127.0.0.1:10079/playUrl/1.m3u8";
                        gotoPlay(playUrl);
                    } else {
                        LogUtil.d(TAG, "get m3u8 error");
                    }
                }
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature below has to run before setContentView, as the platform requires.
        // The window is kept awake and full screen for the whole session.
        LogUtil.i(TAG, "-- player  onCreate -----");
        //去掉标题
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //保持屏幕常亮，去掉状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager
                .LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.media_player_layout);
        mSurfaceView = (VideoSurface) findViewById(R.id.surface);
        mVideoNoteBg = (RelativeLayout) findViewById(R.id.video_note_bg);
        mVideoNoteTxt = (TextView) findViewById(R.id.video_note_txt);
        mVerticalBarLayer = (RelativeLayout) findViewById(R.id.verticalBarLayer);
        mPlate = (PlateLayer) findViewById(R.id.plate);
        mPlate.setFocusable(false);
        mProgressLayer = (Progresslayer) findViewById(R.id.progressLayer);
        mPlayerControl = (RelativeLayout) findViewById(R.id.player_control);
        mSeekIcon = (ImageView) findViewById(R.id.seek_icon);
        mSeekIcon.setVisibility(View.GONE);
        mTitleText = (TextView) findViewById(R.id.title_text);
        mCurTimeText = (TextView) findViewById(R.id.cur_time_text);
        mCurSpeedText = (TextView) findViewById(R.id.cur_speed_text);
        mLoadingImage = (ImageView) findViewById(R.id.verticalSeekBar);

        // The menu and episode panels are built before the extras are read. Their adapters read
        // the activity's fields when drawing, so later changes only need notifyDataSetChanged or a
        // new adapter.
        JsManager.getInstance().initJs();
        initPlayerMenu();
        initPlayerSeqNum();

        //获取页面跳转传递值
        mPlayUrl = getIntent().getStringExtra("url");
        mTitle = getIntent().getStringExtra("title");
        mVideoName = getIntent().getStringExtra("videoName");
        mProvider = getIntent().getStringExtra("provider");
        mSeekTime = getIntent().getIntExtra("seekTime", 0);
        mChannelId = getIntent().getIntExtra("channelId", 0);
        mStartTime = getIntent().getLongExtra("startTime", 0);
        mEndTime = getIntent().getLongExtra("endTime", 0);
        mCurrTime = System.currentTimeMillis() / 1000;
        mAssetId = getIntent().getStringExtra("assetId");
        reStartPortal = getIntent().getBooleanExtra("reStart", true);
        mFromType = getIntent().getStringExtra("fromType");
        mFromID = getIntent().getStringExtra("fromID");
        movieId = getIntent().getStringExtra("movieId");
        // Returns null when the extra is absent, which leaves the source-list features off.
        mSourceInfoList = getIntent().getParcelableArrayListExtra("sourceInfoList");
        // The library name is passed through ebotongDecrypto once here and stored in that form,
        // whereas mTitle is stored as received.
        mLibraryVideoName = DESCoder.getInstance().ebotongDecrypto(getIntent().getStringExtra("libraryVideoName"));
        mCurStreamIndex = 0;

        getIntent().getStringExtra("useIJK");
        PlayerManager.getInstance().useIjkPlayer();

        if (PlayerManager.getInstance().getBitRate()>0) {
            if (!TextUtils.isEmpty(mTitle)) {
                mTitleText.setText(DESCoder.getInstance().ebotongDecrypto(mTitle)+" / 码率：" +
                        PlayerManager.getInstance().getBitRate()+ "Kbps");
            } else if (!TextUtils.isEmpty(mVideoName)) {
                mTitleText.setText(Uri.decode(mVideoName) + " / 码率：" + PlayerManager.getInstance().getBitRate()+ "Kbps");
            } else if(!TextUtils.isEmpty(mLibraryVideoName)){
                mTitleText.setText(mLibraryVideoName+ " / 码率：" + PlayerManager.getInstance().getBitRate()+ "Kbps");
            }else {
                mTitleText.setText("");
            }
        } else{
            if (!TextUtils.isEmpty(mTitle)) {
                mTitleText.setText(DESCoder.getInstance().ebotongDecrypto(mTitle));
            } else if (!TextUtils.isEmpty(mVideoName)) {
                mTitleText.setText(Uri.decode(mVideoName));
            } else if(!TextUtils.isEmpty(mLibraryVideoName)){
                mTitleText.setText(mLibraryVideoName);
            }else {
                mTitleText.setText("");
            }
        }

        // Shows the loading layer and starts the speed display before any stream is requested.
        showLoadingHint();

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        mSurfaceViewWidth = dm.widthPixels;
        mSurfaceViewHeight = dm.heightPixels;

        // Playback is not started here. onResume registers the surface callback, and
        // surfaceCreated starts playback through convertUrl.
        resetProgress();
    }

    /**
     * Reuses this activity for a new video. The current tick is stopped and the flags are cleared
     * first; then every extra is read again from the new intent, replacing all previous values,
     * including with null.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        LogUtil.d(TAG, " onNewIntent");
        super.onNewIntent(intent);
        resetProgress();
        // Removing the pending tick and setting isKillThreadFlag ends the old chain. onResume,
        // which follows, restarts it through initPlayerData.
        mHandler.removeMessages(MSG_SEEKBAR);
        isKillThreadFlag = true;
        isBufferReady = false;
        isPlayComplete = false;

        mPlayerControl.setVisibility(View.VISIBLE);
        mCurTimeText.setText(mSimpleDateFormat.format(new Date()));

        mPlayUrl = intent.getStringExtra("url");
        mTitle = intent.getStringExtra("title");
        mVideoName = intent.getStringExtra("videoName");
        mProvider = intent.getStringExtra("provider");
        mSeekTime = intent.getIntExtra("seekTime", 0);
        mChannelId = intent.getIntExtra("channelId", 0);
        mStartTime = intent.getLongExtra("startTime", 0);
        mEndTime = intent.getLongExtra("endTime", 0);
        mCurrTime = System.currentTimeMillis() / 1000;
        mAssetId = intent.getStringExtra("assetId");
        reStartPortal = intent.getBooleanExtra("reStart", true);
        mFromType = intent.getStringExtra("fromType");
        mFromID = intent.getStringExtra("fromID");
        movieId = intent.getStringExtra("movieId");
        mSourceInfoList = intent.getParcelableArrayListExtra("sourceInfoList");
        mLibraryVideoName = DESCoder.getInstance().ebotongDecrypto(intent.getStringExtra("libraryVideoName"));
        mCurStreamIndex = 0;

        getIntent().getStringExtra("useIJK");
        PlayerManager.getInstance().useIjkPlayer();

        if (PlayerManager.getInstance().getBitRate()>0) {
            if (!TextUtils.isEmpty(mTitle)) {
                mTitleText.setText(DESCoder.getInstance().ebotongDecrypto(mTitle)+" / 码率：" + PlayerManager.getInstance()
                        .getBitRate()+ "Kbps");
            } else if (!TextUtils.isEmpty(mVideoName)) {
                mTitleText.setText(Uri.decode(mVideoName) + " / 码率：" + PlayerManager.getInstance()
                        .getBitRate()+ "Kbps");
            } else if(!TextUtils.isEmpty(mLibraryVideoName)){
                mTitleText.setText(mLibraryVideoName+ " / 码率：" + PlayerManager.getInstance().getBitRate()+ "Kbps");
            }else {
                mTitleText.setText("");
            }
        } else {
            if (!TextUtils.isEmpty(mTitle)) {
                mTitleText.setText(DESCoder.getInstance().ebotongDecrypto(mTitle));
            } else if (!TextUtils.isEmpty(mVideoName)) {
                mTitleText.setText(Uri.decode(mVideoName));
            } else if(!TextUtils.isEmpty(mLibraryVideoName)){
                mTitleText.setText(mLibraryVideoName);
            }else {
                mTitleText.setText("");
            }
        }

        mPlayerControl.setVisibility(View.VISIBLE);

        showLoadingHint();

        // An open menu belongs to the previous video, so it is closed.
        if (mMenuLayout.getVisibility() == View.VISIBLE) {
            mMenuLayout.setVisibility(View.GONE);
        }
        // A visibility toggle within one frame does not re-create the surface, so the new URL
        // starts here as surfaceCreated does, or from surfaceCreated once the surface exists.
        if (null != mSurfaceView && null != mHolder) {
            surfaceCreated(mHolder);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registered here and unregistered in onStop, so DLNA events reach onDlnaEvent only while
        // the activity is visible.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start of the viewing period measured in onPause.
        startTime = SystemClock.uptimeMillis();
        LogUtil.d(TAG, "-- onResume");
        MobclickAgent.onPageStart("VideoActivity");
        StatisticsUtil.reportPageStart(BaseApplication.getContext(),"VideoActivity");
        //开始节目日志统计
        if(mChannelId!=0&&mStartTime!=0) {
            String videoName = "";
            if (!TextUtils.isEmpty(mTitle)) {
                videoName = DESCoder.getInstance().ebotongDecrypto(mTitle);
            } else if (!TextUtils.isEmpty(mVideoName)) {
                videoName = Uri.decode(mVideoName);
            }
            StatisticsUtil.reportStartProgram(this, videoName, mFromType, mFromID, mAssetId, mChannelId + "");
        }

        // Announces that video playback is active. onDlnaEvent here ignores this type and reacts
        // only to TYPE_IMAGE.
        EventBus.getDefault().post(new DlnaEvent(DlnaEvent.DlnaType.TYPE_VIDEO));
        // Adding the callback is what starts playback: surfaceCreated attaches the display and
        // calls convertUrl.
        if (null != mSurfaceView) {
            SurfaceHolder holder = mSurfaceView.getHolder();
            holder.addCallback(this);
        }

        // Player events go to onPlayEvent until onDestroy removes the listener.
        PlayerManager.getInstance().addListener(this);

        // The receiver is unregistered in onDestroy.
        registerBroadcast();

        // Resets the control bar and restarts the tick; for live content it also fetches the URL.
        initPlayerData();

        // mPresenter is assigned only through setPresenter, and getProgram below uses it, so
        // setPresenter must have been called by this point.
        new ProgramPresenter(UseCaseHandler.getInstance(), this, new GetDeviceInfo(), new
                GetLinkcode(), new GetProgram(), new GetProgramList(), new
                GetProgramByUrl(), new AddVideo2Library(), new GetQrcode());
        //判断是否有纯点播列表
        if (!TextUtils.isEmpty(mAssetId))
            mPresenter.getProgram(mAssetId);
        //判断是否是从云媒体库点击进来的视频列表
        if (null != mSourceInfoList && mSourceInfoList.size() > 0) {
            // A non-empty source list gets a grid layout sized for the sources.
            initLibrarySeqNumData();
        } else {
            LogUtil.d(TAG, " mSourceInfoList is null  ");
        }
    }

    //初始化云媒体库传过来的集
    private void initLibrarySeqNumData() {
        // Lays the source grid out as one row holding every item (width = count × item width)
        // inside the horizontal scroll view, and uses the 10-column page size for scrolling. With
        // 14 sources, the hint shows the desc of the item at index 10, the first item of the
        // second page.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSeqScrollView
                .getLayoutParams();
        params.width = (int) getResources().getDimension(R.dimen
                .player_seq_num_grid_layout_width);
        params.setMargins((int) getResources().getDimension(R.dimen
                .player_seq_num_grid_margin_left), (int) getResources().getDimension(R.dimen
                .player_seq_num_grid_margin_top), 0, 0);
        mSeqScrollView.setLayoutParams(params);

        int itemWidth = (int) getResources().getDimension(R.dimen
                .player_item_seq_num_layout_width);
        LinearLayout.LayoutParams seqParams = new LinearLayout.LayoutParams(mSourceInfoList.size() * itemWidth,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        mSeqNumGrid.setLayoutParams(seqParams);
        mSeqNumGrid.setNumColumns(mSourceInfoList.size());
        mSeqNumAdapter = new SeqNumAdapter(DEFAULT_SEQ_GRID_COLUMNS);
        mSeqNumGrid.setAdapter(mSeqNumAdapter);


        RelativeLayout.LayoutParams hintParams = (RelativeLayout.LayoutParams) mSeqNumHintLayout
                .getLayoutParams();
        hintParams.width = (int) getResources().getDimension(R.dimen
                .player_item_seq_num_layout_width);
        hintParams.setMargins((int) getResources().getDimension(R.dimen
                .player_seq_num_hint_margin_left), (int) getResources().getDimension(R.dimen
                .player_seq_num_grid_margin_top), 0, 0);
        mSeqNumHintLayout.setLayoutParams(hintParams);

        RelativeLayout.LayoutParams seqNumParams = (RelativeLayout.LayoutParams) mSeqNumHintText
                .getLayoutParams();

        seqNumParams.width = (int) getResources().getDimension(R.dimen
                .player_item_seq_num_layout_width);
        mSeqNumHintText.setLayoutParams(seqNumParams);
        int gridCount = mSeqNumAdapter.getColumns();
        if (mSourceInfoList.size() > gridCount) {
            mSeqNumHintLayout.setVisibility(View.VISIBLE);
            mSeqNumHintText.setText(mSourceInfoList.get(gridCount).getDesc().replace(" ", "")
                    .replace("\n", ""));
        }

    }

    /**
     * Resets the control bar and restarts the one-second tick. For live content it also sets the
     * bar to the program window and obtains a URL when none is set. For on-demand content no URL
     * is started here; that happens in surfaceCreated or in the caller.
     */
    private void initPlayerData() {
        //设置网速信息
        int defaultSpeed = new Random().nextInt(255) + 1;
        // Placeholder speed from 1 to 255 KB/s (nextInt(255) gives 0 to 254, plus 1), shown until
        // MSG_SPEED measures a real value.
        mCurSpeedText.setText(defaultSpeed + "KB/s");
        mSeekIcon.setVisibility(View.GONE);
        mPlayerControl.setVisibility(View.VISIBLE);
        mCurTimeText.setText(mSimpleDateFormat.format(new Date()));
        mProgressLayer.setFocusable(true);
        //定时隐藏控制栏
        seekBarTimeShow();

        // A live program's length is known up front: a window of 1800 seconds gives max 1800, end
        // label 30:00 and a seek step of 20.
        if (mChannelId > 0) {
            int total = (int) (mEndTime - mStartTime);
            mProgressLayer.setMax(total);
            setMovieDuration(total);
            mProgressLayer.setEndTime(stringForTime(total));
        }
        mPlate.hide();
        // A paused player is resumed so the new content plays.
        if (isPause) {
            PlayerManager.getInstance().resume();
            isPause = false;
        }

        isPlayComplete = false;
        isKillThreadFlag = false;
        initSeekBarBackHandler();

        // The live URL starts at the program's start, with an offset of mStartTime - now seconds;
        // a program that began 600 s ago gives -600. The lookup and convertUrl run on a worker
        // thread, or in the callback after LiveManager has loaded its channel data. If that load
        // fails, nothing is played.
        if (mChannelId > 0) {
            if (!LiveManager.getInstance().isChannelOk()) {
                LiveManager.getInstance().loadChannelData(new LiveManager.IChannelDataListener() {
                    @Override
                    public void onFailed() {
                    }

                    @Override
                    public void onSuccess() {
                        if (TextUtils.isEmpty(mPlayUrl)) {
                            int groupId = LiveManager.getInstance().getGroupIdByChannelId(mChannelId);
                            mPlayUrl = LiveManager.getInstance().getPlayUrl(groupId, mChannelId, 0,
                                    (int)(mStartTime - System.currentTimeMillis() / 1000));
                            LogUtil.d(TAG, " channelDataOk channel[" + mChannelId + "] play url : " + mPlayUrl);
                            convertUrl();
                        }
                    }
                });
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        if (TextUtils.isEmpty(mPlayUrl)) {
                            int groupId = LiveManager.getInstance().getGroupIdByChannelId(mChannelId);
                            mPlayUrl = LiveManager.getInstance().getPlayUrl(groupId, mChannelId, 0,
                                    (int)(mStartTime - System.currentTimeMillis() / 1000));
                            LogUtil.d(TAG, " channelDataOk channel[" + mChannelId + "] play url : " + mPlayUrl);
                            convertUrl();
                        }
                    }
                }.start();
            }
        }
    }

    /**
     * 初始化播放选择界面
     */
    private void initPlayerMenu() {
        // Builds the two-level menu. Moving the selection on the left list fills the right list,
        // and clicking an entry on the right applies the choice.
        mMenuLayout = (RelativeLayout) findViewById(R.id.player_menu);
        mMenuLayout.setVisibility(View.GONE);
        mMenuList = (ListView) findViewById(R.id.menu_list);
        mMenuList.setAdapter(mListAdapter);
        mMenuList.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                mMenuSelection = position;
                // The order here fixes getModelType's mapping: entry 0 maps to type 2, entry 1 to
                // type 1, and entry 2 to type 3.
                if (position == 0) {
                    modelList.clear();
                    modelList.add("智能解码");
                    modelList.add("硬解码");
                    modelList.add("软解码");

                    mModelAdapter.notifyDataSetChanged();
                } else if (position == 1) {
                    // Stream entries are numbered from 1 while indexes start at 0, so the first
                    // label is stream 0.
                    modelList.clear();
                    int streamSize = LiveManager.getInstance().getStreamSizeByChannelId
                            (mChannelId);
                    for (int i = 0; i < streamSize; i++) {
                        modelList.add("源" + (i + 1));
                    }
                    mModelAdapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        mModelList = (ListView) findViewById(R.id.model_list);
        mModelList.setAdapter(mModelAdapter);
        mModelList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A decoder choice keeps the current bar position as the resume point.
                if (mMenuSelection == 0) {
                    doClick(getModelType(modelList.get(position)), mProgressLayer
                            .getProgress());
                } else if (mMenuSelection == 1) {
                    // Choosing the stream already in use does nothing; another stream closes the
                    // menu and switches to it.
                    if (mCurStreamIndex != position) {
                        mMenuLayout.setVisibility(View.GONE);
                        mCurStreamIndex = position;
                        changeMediaStream();
                    }
                }


            }
        });
    }

    /**
     * 集数选择界面
     */
    private void initPlayerSeqNum() {
        // Builds the episode panel: the episode or source grid, its next-page hint and the
        // related-program grid, each with click and focus handling.
        mSeqNumLayout = (RelativeLayout) findViewById(R.id.player_seq_num);
        mSeqNumLayout.setVisibility(View.GONE);
        mSeqScrollView = (HorizontalScrollView) findViewById(R.id.seq_grid_container);
        mSeqNumGrid = (GridView) findViewById(R.id.seq_num_grid);
        mSeqNumGrid.setVisibility(View.VISIBLE);
        mSeqNumGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position,
                                    long l) {
                // For live episodes, the entry is read from the grid's selected position, and only
                // episodes whose begin time has passed are played; for sources, the clicked
                // position is used. Any parse or index failure is caught and printed.
                try {
                    if (subProgramList.size() > 0) {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        long startTime = simpleDateFormat.parse(subProgramList.get(mSeqNumGrid.getSelectedItemPosition
                                ()).getBeginTime()).getTime();
                        // Begin and end times are parsed in the device's default time zone.
                        // Switching sets mTitle, the window in epoch seconds and the channel from
                        // the entry's channel code, and stops the player and the tick. It also
                        // clears mPlayUrl so that initPlayerData fetches a fresh URL for the new
                        // window.
                        if (System.currentTimeMillis() > startTime) {
                            mTitle = DESCoder.getInstance().ebotongEncrypto(subProgramList.get
                                    (mSeqNumGrid.getSelectedItemPosition()).getEventName());
                            mStartTime = startTime / 1000;
                            mEndTime = simpleDateFormat.parse(subProgramList.get(mSeqNumGrid.getSelectedItemPosition
                                    ()).getEndTime()).getTime() / 1000;
                            mChannelId = Integer.parseInt(subProgramList.get
                                    (mSeqNumGrid.getSelectedItemPosition()).getChannelCode());
                            PlayerManager.getInstance().stop();
                            mHandler.removeMessages(MSG_SEEKBAR);
                            isKillThreadFlag = true;
                            resetProgress();

                            mPlayUrl = null;
                            mSeqNumLayout.setVisibility(View.GONE);

                            if (PlayerManager.getInstance().getBitRate() > 0) {
                                mTitleText.setText(DESCoder.getInstance().ebotongDecrypto
                                        (mTitle) + " / 码率：" + PlayerManager.getInstance
                                        ().getBitRate() + "Kbps");
                            } else {
                                mTitleText.setText(DESCoder.getInstance().ebotongDecrypto(mTitle));
                            }

                            if (mVideoNoteBg.getVisibility() == View.VISIBLE) {
                                mVideoNoteBg.setVisibility(View.GONE);
                            }
                            showLoadingHint();
                            initPlayerData();
                            // Redraws the grid so the now-playing label moves to the new entry.
                            mSeqNumAdapter.notifyDataSetChanged();
                        } else {
                            // An episode that has not begun only shows its begin time.
                            ToastUtil.showToastMsg("节目开始播放时间为\"" + subProgramList.get
                                    (mSeqNumGrid.getSelectedItemPosition()).getBeginTime() +
                                    "\"");
                        }

                    } else if (mSourceInfoList.size() > 0) {
                        gotoPlayNextSource(position);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // While the grid has focus, the first item (or no selection) uses a different selector
        // drawable from the other items.
        mSeqNumGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mSeqNumGrid.getSelectedItemPosition() != -1 && mSeqNumGrid
                            .getSelectedItemPosition() != 0) {
                        mSeqNumGrid.setSelector(R.drawable.hot_grid_selector);
                    } else {
                        mSeqNumGrid.setSelector(R.drawable.focus_new);
                    }

                } else {
                    mSeqNumGrid.setSelector(R.drawable.hot_grid_selector);
                }
            }
        });

        mSeqNumHintLayout = (RelativeLayout) findViewById(R.id.seq_num_hint);
        mSeqNumHintLayout.setVisibility(View.VISIBLE);
        mSeqNumHintText = (TextView) findViewById(R.id.seq_num);

        mScrollView = (HorizontalScrollView) findViewById(R.id.grid_view_container);
        mHotGrid = (GridView) findViewById(R.id.player_hot_grid);
        mHotGrid.setVisibility(View.GONE);
        // Opens the detail screen for the chosen related program and closes the player.
        mHotGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent();
                intent.setClass(VideoActivity.this, VideoDetailActivity.class);
                LogUtil.d(TAG, " assetId : " + programListInfos.get(i).getId());
                intent.putExtra("assetId", programListInfos.get(i).getId());
                startActivity(intent);
                finish();
            }
        });
        mHotGrid.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    if (mHotGrid.getSelectedItemPosition() != -1 && mHotGrid.getSelectedItemPosition() != 0) {
                        mHotGrid.setSelector(R.drawable.hot_grid_selector);
                    } else {
                        mHotGrid.setSelector(R.drawable.focus_new);
                    }
                } else {
                    mHotGrid.setSelector(R.drawable.hot_grid_selector);
                }
            }
        });

    }


    /**
     * Switches on-demand playback to the source at index; a null list or an index past the end
     * does nothing. The title becomes the library name, four spaces and the source's cleaned desc.
     * The same reset steps as initPlayerData follow, and convertUrl then starts the new URL.
     */
    private void gotoPlayNextSource(int index) {
        if (null == mSourceInfoList || index >= mSourceInfoList.size()) {
            return;
        }
        mTitle = DESCoder.getInstance().ebotongEncrypto(mLibraryVideoName + "    " + mSourceInfoList
                .get(index).getDesc().replace(" ", "").replace("\n", ""));
        PlayerManager.getInstance().stop();
        // The tick is stopped before the bar is reset, so a pending tick cannot advance the fresh
        // bar.
        mHandler.removeMessages(MSG_SEEKBAR);
        isKillThreadFlag = true;
        resetProgress();

        // mPlayUrl identifies the current source: the grid, the error handler and the down-key
        // handler find it by comparing hrefs.
        mPlayUrl = mSourceInfoList.get(index).getHref();
        mSeqNumLayout.setVisibility(View.GONE);

        if (PlayerManager.getInstance().getBitRate() > 0) {
            mTitleText.setText(DESCoder.getInstance().ebotongDecrypto
                    (mTitle) + " / 码率：" + PlayerManager.getInstance
                    ().getBitRate() + "Kbps");
        } else {
            mTitleText.setText(DESCoder.getInstance().ebotongDecrypto(mTitle));
        }

        if (mVideoNoteBg.getVisibility() == View.VISIBLE) {
            mVideoNoteBg.setVisibility(View.GONE);
        }
        showLoadingHint();


        //设置网速信息
        int defaultSpeed = new Random().nextInt(255) + 1;
        mCurSpeedText.setText(defaultSpeed + "KB/s");
        mSeekIcon.setVisibility(View.GONE);
        mPlayerControl.setVisibility(View.VISIBLE);
        mCurTimeText.setText(mSimpleDateFormat.format(new Date()));
        mProgressLayer.setFocusable(true);
        //定时隐藏控制栏
        seekBarTimeShow();

        if (mChannelId > 0) {
            int total = (int) (mEndTime - mStartTime);
            mProgressLayer.setMax(total);
            setMovieDuration(total);
            mProgressLayer.setEndTime(stringForTime(total));
        }
        mPlate.hide();
        if (isPause) {
            PlayerManager.getInstance().resume();
            isPause = false;
        }

        isPlayComplete = false;
        isKillThreadFlag = false;
        initSeekBarBackHandler();
        convertUrl();
        // Redraws the grid so the now-playing label follows mPlayUrl.
        mSeqNumAdapter.notifyDataSetChanged();
    }


    // 播放器类型：1-硬解码，2-智能解码，3-软解码
    private int getModelType(String model) {
        int modelType = 0;
        try {
            if (modelList.get(0).equals(model)) {
                modelType = 2;
            } else if (modelList.get(1).equals(model)) {
                modelType = 1;
            } else if (modelList.get(2).equals(model)) {
                modelType = 3;
            }
        } catch (Exception e) {

        }
        return modelType;
    }

    /**
     * Switches decoder and restarts the current content at seekTime seconds. The last type comes
     * from the playerType preference, defaulting to the current player type. Nothing happens when
     * the choice equals it or when changeSoftPlayer reports failure. On success the reset mirrors
     * initPlayerData, and mSeekTime makes playSuccess seek back to the position.
     */
    private void doClick(int playerType, int seekTime) {
        mMenuLayout.setVisibility(View.GONE);
        int lastPlayerType = SPUtil.getInt("playerType", PlayerManager
                .getInstance().getPlayerType());
        LogUtil.d(TAG, " play type : " + playerType + "; last type : " + lastPlayerType);
        if (playerType != lastPlayerType) {
            boolean changeSueccess = PlayerManager.getInstance().changeSoftPlayer(playerType);
            if (changeSueccess) {
                mSeekTime = seekTime;
                mHandler.removeMessages(MSG_SEEKBAR);
                isKillThreadFlag = true;
                resetProgress();

                if (PlayerManager.getInstance().getBitRate() > 0) {
                    mTitleText.setText(DESCoder.getInstance().ebotongDecrypto
                            (mTitle) + " / 码率：" + PlayerManager.getInstance
                            ().getBitRate() + "Kbps");
                } else {
                    mTitleText.setText(DESCoder.getInstance().ebotongDecrypto(mTitle));
                }
                if (mVideoNoteBg.getVisibility() == View.VISIBLE) {
                    mVideoNoteBg.setVisibility(View.GONE);
                }
                showLoadingHint();

                //设置网速信息
                int defaultSpeed = new Random().nextInt(255) + 1;
                mCurSpeedText.setText(defaultSpeed + "KB/s");
                mSeekIcon.setVisibility(View.GONE);
                mPlayerControl.setVisibility(View.VISIBLE);
                mCurTimeText.setText(mSimpleDateFormat.format(new Date()));
                mProgressLayer.setFocusable(true);
                //定时隐藏控制栏
                seekBarTimeShow();

                if (mChannelId > 0) {
                    int total = (int) (mEndTime - mStartTime);
                    mProgressLayer.setMax(total);
                    setMovieDuration(total);
                    mProgressLayer.setEndTime(stringForTime(total));
                }
                mPlate.hide();
                if (isPause) {
                    PlayerManager.getInstance().resume();
                    isPause = false;
                }

                isPlayComplete = false;
                isKillThreadFlag = false;
                initSeekBarBackHandler();
                // A visibility toggle within one frame does not re-create the surface, so the new
                // player is given the display and started here, as surfaceCreated does.
                surfaceCreated(mHolder);
            }
        }
    }

    //播放视频
    private void gotoPlay(String playUrl) {
        // Starts the URL and arms the timeout. It is called both from the main thread and from
        // worker threads; the timeout and the sampling go through mHandler. Any earlier timeout is
        // removed, so only the newest start can fire MSG_PLAY.
        mSurfaceView.isChannelVideo(false);

        PlayerManager.getInstance().start(playUrl);
        mHandler.removeMessages(MSG_PLAY);
        if (mChannelId > 0) {
            mHandler.sendEmptyMessageDelayed(MSG_PLAY, CHANNEL_PLAYER_TIMEOUT);
        } else {
            mHandler.sendEmptyMessageDelayed(MSG_PLAY, MOVIE_PLAYER_TIMEOUT);
        }
        // Speed sampling restarts from zero with the new stream.
        totalSpeed = 0;
        mHandler.removeMessages(MSG_NETSIZE);
        mHandler.sendEmptyMessage(MSG_NETSIZE);
    }

    /**
     * 自动切换播放器
     */
    private void changePlayerCodec() {
        // Automatic decoder fallback after a timeout. Type 1 moves to type 2, types 2 and 3 move
        // to type 1, and any other type is left alone. The switch runs 2 s later, after the toast,
        // using the bar's position at that moment.
        int playerType = PlayerManager.getInstance().getPlayerType();
        if (playerType == 1) {
            ToastUtil.showToastMsg("即将为你自动切换为智能解码...");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doClick(2, mProgressLayer.getProgress());
                }
            }, 2000);

        } else if (playerType == 2 || playerType == 3) {
            ToastUtil.showToastMsg("即将为你自动切换为硬解码...");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    doClick(1, mProgressLayer.getProgress());
                }
            }, 2000);
        }
    }


    //直播播放源切换（播放源之间）
    private void changeMediaStream() {
        // Plays stream mCurStreamIndex of the channel. The URL starts at the program's start, and
        // the current bar position is saved in mSeekTime so that playSuccess seeks back to it once
        // the new stream starts.
        mVideoNoteBg.setVisibility(View.GONE);
        ToastUtil.showToastMsg("正在为你切换为播放源" + (mCurStreamIndex + 1) + "...");
        new Thread() {
            @Override
            public void run() {
                int groupId = LiveManager.getInstance().getGroupIdByChannelId(mChannelId);
                String playUrl = LiveManager.getInstance().getPlayUrl(groupId, mChannelId, mCurStreamIndex,
                        (int)(mStartTime - System.currentTimeMillis() / 1000));
                LogUtil.d(TAG, " change steam[" + mCurStreamIndex + "] play url : " + playUrl);
                isBufferReady = true;
                mSeekTime = mProgressLayer.getProgress();
                PlayerManager.getInstance().stop();
                gotoPlay(playUrl);
            }
        }.start();

    }

    /**
     * 广播注册
     */
    private void registerBroadcast() {
        // Every action added here is handled in mReceiver, which acts only on intents addressed to
        // this app's package.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.belnelia.video.stop");
        filter.addAction("com.belnelia.video.pause");
        filter.addAction("com.belnelia.video.resume");
        filter.addAction("com.belnelia.video.seek");
        filter.addAction(ACTION_URL);
        registerReceiver(mReceiver, filter);
    }

    /**
     * 取消广播注册
     */
    private void unRegisterBroadcast() {
        unregisterReceiver(mReceiver);
    }

    private void seekBarTimeShow() {
        // Removing first makes each call restart the 8 s countdown, so the control bar hides 8 s
        // after the last call.
        mHandler.removeMessages(MSG_TIMESHOW);
        mHandler.sendEmptyMessageDelayed(MSG_TIMESHOW, 8000);
    }

    @Override
    protected void onPause() {
        // Sends the viewing report on a worker thread, pauses a playing player and stops the tick.
        // onResume restarts everything through initPlayerData.
        LogUtil.d(TAG, " onPause");
        super.onPause();
        MobclickAgent.onPageEnd("VideoActivity");
        //退出播放日志统计
        new Thread() {
            @Override
            public void run() {
                StatisticsUtil.reportPageEnd(BaseApplication.getContext(),"VideoActivity");
                String videoName = "";
                if (!TextUtils.isEmpty(mTitle)) {
                    videoName = DESCoder.getInstance().ebotongDecrypto(mTitle);
                } else if (!TextUtils.isEmpty(mVideoName)) {
                    videoName = Uri.decode(mVideoName);
                }
                if (TextUtils.isEmpty(videoName)) {
                    if (!TextUtils.isEmpty(mLibraryVideoName)) {
                        videoName = DESCoder.getInstance().ebotongDecrypto(mLibraryVideoName);
                    }
                }
                // Live content sends a live-view report when the program window had not yet ended
                // when the intent was read, and a program-exit report otherwise. With a movieId,
                // the library report is used, and everything else is reported as other.
                if (mChannelId != 0) {
                    if (mCurrTime < mEndTime) {
                        StatisticsUtil.reportVideioLive(VideoActivity.this, mChannelId + "", mPlayUrl, videoName, mProvider, SystemClock.uptimeMillis() - startTime);
                    } else {
                        StatisticsUtil.reportExitProgram(VideoActivity.this, videoName, mAssetId, mChannelId + "",
                                SystemClock.uptimeMillis() - startTime);
                    }
                } else if (!TextUtils.isEmpty(movieId)) {
                    StatisticsUtil.reportVideoLibrary(VideoActivity.this, movieId, mPlayUrl, videoName, mProvider, SystemClock.uptimeMillis() - startTime);
                } else {
                    StatisticsUtil.reportVideioOther(VideoActivity.this, null, mPlayUrl, videoName, mProvider, SystemClock.uptimeMillis() - startTime);
                }

            }
        }.start();
        // isPause lets initPlayerData resume the player on return.
        if (PlayerManager.getInstance().isPlaying()) {
            PlayerManager.getInstance().pause();
            isPause = true;
        }
        mHandler.removeMessages(MSG_SEEKBAR);
        isKillThreadFlag = true;
        if (mVideoNoteBg.getVisibility() == View.VISIBLE) {
            mVideoNoteBg.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onStop() {
        // Unregisters from EventBus. When the channel meta-data matches the literal, the process
        // is killed here, so nothing after onStop runs in that build.
        super.onStop();
        LogUtil.d(TAG, "onStop");
        EventBus.getDefault().unregister(this);
        if ("yaha".equals(PackageUtil.getAppMetaData("UMENG_CHANNEL"))) { //yaha 渠道下退出时杀死进程
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDlnaEvent(DlnaEvent event) {
        if (event.type == DlnaEvent.DlnaType.TYPE_IMAGE) {
            PlayerManager.getInstance().stop();

            finish();
        }
    }

    @Override
    protected void onDestroy() {
        // Teardown. The tick ends on its next run through isKillThreadFlag, the receiver is
        // unregistered, and the player is released and its listener removed. The pending timeout,
        // loading, speed, hide, error and success messages are dropped.
        LogUtil.d(TAG, "-- onDestroy");
        isKillThreadFlag = true;
        unRegisterBroadcast();
        if (mVideoNoteBg.getVisibility() == View.VISIBLE) {
            mVideoNoteBg.setVisibility(View.GONE);
        }
        PlayerManager.getInstance().release();
        PlayerManager.getInstance().removeListener();

        mHandler.removeMessages(MSG_PLAY);
        mHandler.removeMessages(MSG_LOADING);
        mHandler.removeMessages(MSG_SPEED);
        mHandler.removeMessages(MSG_NETSIZE);
        mHandler.removeMessages(MSG_TIMESHOW);
        mHandler.removeMessages(MSG_PLAY_ERROR);
        mHandler.removeMessages(MSG_PLAY_SUCCESS);
        super.onDestroy();
    }

    public void initSeekBarBackHandler() {
        LogUtil.i(TAG, "initSeekBarBackHandler");
        // Remove-then-send keeps a single tick chain even when called repeatedly; the first tick
        // runs immediately.
        mHandler.removeMessages(MSG_SEEKBAR);
        mHandler.sendEmptyMessage(MSG_SEEKBAR);
    }

    private void resetProgress() {
        // Only the progress and the labels are reset; the max stays as it was until playSuccess or
        // initPlayerData set it for the next content.
        mProgressLayer.setProgress(0);
        mProgressLayer.setEndTime(stringForTime(0));
        mProgressLayer.updatePopWindows(stringForTime(0));
    }


    /**
     * Null until initLibrarySeqNumData or refreshProgram creates it. A key handler that reaches
     * getColumns before then throws, and the try in dispatchKeyEvent catches it.
     */
    private SeqNumAdapter mSeqNumAdapter;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down and key-up are handled. Any exception is printed and the event is passed
        // to super.
        try {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (event.getKeyCode()) {
                    // Back closes the topmost layer in the order control bar, menu, episode panel.
                    // With none open, the first press shows a toast, and a second press within
                    // 2000 ms releases the player, finishes, and may start LauncherActivity; a
                    // press 2500 ms later counts as a first press again.
                    case KeyEvent.KEYCODE_BACK:
                    case KeyEvent.KEYCODE_ESCAPE:
                        if (mPlayerControl.getVisibility() == View.VISIBLE) {
                            mPlayerControl.setVisibility(View.GONE);
                        } else if (mMenuLayout.getVisibility() == View.VISIBLE) {
                            mMenuLayout.setVisibility(View.GONE);
                        } else if (mSeqNumLayout.getVisibility() == View.VISIBLE) {
                            mSeqNumLayout.setVisibility(View.GONE);
                        } else {
                            if (System.currentTimeMillis() - mExitTime > 2000) {
                                ToastUtil.showToastMsg("再按一次返回键退出播放");
                                mExitTime = System.currentTimeMillis();
                            } else {
                                PlayerManager.getInstance().release();
                                finish();
                                LogUtil.d(TAG, " -- reStartPortal : " + reStartPortal);
                                if (reStartPortal){//检查是否需要重新启动Portal
                                    Intent intent = new Intent();
                                    intent.setClass(VideoActivity.this, LauncherActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }

                        return true;
                    case KeyEvent.KEYCODE_DPAD_DOWN:
                        // Opens the episode panel only while the menu is closed, and only for live
                        // content with an asset id or when a source list exists. It then locates
                        // the current entry, scrolls its page into view, sets the hint to the next
                        // page's first item and selects the entry.
                        if (mMenuLayout.getVisibility() != View.VISIBLE) {
                            if (mSeqNumLayout.getVisibility() != View.VISIBLE
                                    && ((mChannelId > 0 && !TextUtils.isEmpty(mAssetId))
                                    || (null != mSourceInfoList && mSourceInfoList.size() > 0))) {                           //点播节目显示集数
                                if (mPlayerControl.getVisibility() == View.VISIBLE) {
                                    mPlayerControl.setVisibility(View.GONE);
                                    mHandler.removeMessages(MSG_TIMESHOW);
                                }
                                mSeqNumLayout.setVisibility(View.VISIBLE);
                                if (mSeqNumGrid.getVisibility() == View.VISIBLE) {
                                    try {
                                        mSeqNumGrid.requestFocus();
                                        if (subProgramList.size() > 0) {
                                            int pos = 0;
                                            for (int i = 0; i < subProgramList.size(); i++) {
                                                SimpleDateFormat simpleDateFormat = new
                                                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                                long startTime = simpleDateFormat.parse
                                                        (subProgramList.get(i).getBeginTime()).getTime
                                                        () / 1000;
                                                long endTime = simpleDateFormat.parse
                                                        (subProgramList.get(i).getEndTime()).getTime
                                                        () / 1000;
                                                // The playing episode is the one whose window equals
                                                // mStartTime and mEndTime exactly.
                                                if (startTime == mStartTime && endTime ==
                                                        mEndTime) {
                                                    pos = i;
                                                    // offset is the first index of the page holding pos:
                                                    // pos 23 with 10 columns gives 20, so x is 20 item
                                                    // widths.
                                                    int offset = pos / mSeqNumAdapter.getColumns() * mSeqNumAdapter
                                                            .getColumns();
                                                    int x = 0;
                                                    if (mSeqNumAdapter.getColumns() == DEFAULT_SEQ_GRID_COLUMNS) {
                                                        x = (int) (getResources().getDimension
                                                                (R.dimen
                                                                        .player_smooth_item_seq_num_layout_width)) * offset;
                                                    } else {
                                                        x = (int) (getResources().getDimension
                                                                (R.dimen
                                                                        .player_item_big_seq_num_layout_width)) * offset;
                                                    }
                                                    LogUtil.d(TAG, " smooth x : " + x + "; get " +
                                                            "scroll x : " + mSeqScrollView
                                                            .getScrollX());
                                                    final int scrollX = x;
                                                    // The scroll is posted with a 50 ms delay and
                                                    // skipped when the view is already at that position.
                                                    if (x != mSeqScrollView.getScrollX()) {
                                                        mHandler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mSeqScrollView.smoothScrollTo(scrollX, 0);
                                                            }
                                                        }, 50);
                                                    }

                                                    // Index of the next page's first item: i = 23 with
                                                    // 10 columns gives 23 + (10 - 3) = 30. The hint
                                                    // hides when the grid has 30 items or fewer.
                                                    int hintNumIndex = i + (mSeqNumAdapter
                                                            .getColumns()
                                                            - (i % mSeqNumAdapter.getColumns()));
                                                    if (mSeqNumGrid.getCount() > hintNumIndex) {
                                                        mSeqNumHintLayout.setVisibility(View.VISIBLE);
                                                        mSeqNumHintText.setText(subProgramList.get
                                                                (hintNumIndex).getSeqNum());
                                                    } else {
                                                        mSeqNumHintLayout.setVisibility(View.GONE);
                                                    }

                                                    mSeqNumGrid.setSelection(pos);
                                                    // If no episode matches, the loop ends without
                                                    // selecting anything, and the key is still consumed
                                                    // below.
                                                    return true;
                                                }
                                            }
                                        } else if (mSourceInfoList.size() > 0) {
                                            // Same steps for the source list, matching the current
                                            // entry by href.
                                            int pos = 0;
                                            for (int i = 0; i < mSourceInfoList.size(); i++) {
                                                if (!TextUtils.isEmpty(mPlayUrl) &&
                                                        mPlayUrl.equals(mSourceInfoList.get
                                                                (i).getHref())) {
                                                    pos = i;
                                                    int offset = pos / mSeqNumAdapter.getColumns() * mSeqNumAdapter
                                                            .getColumns();
                                                    int x = 0;
                                                    if (mSeqNumAdapter.getColumns() == DEFAULT_SEQ_GRID_COLUMNS) {
                                                        x = (int) (getResources().getDimension
                                                                (R.dimen
                                                                        .player_smooth_item_seq_num_layout_width)) * offset;
                                                    } else {
                                                        x = (int) (getResources().getDimension
                                                                (R.dimen
                                                                        .player_item_big_seq_num_layout_width)) * offset;
                                                    }
                                                    LogUtil.d(TAG, " smooth x : " + x + "; get " +
                                                            "scroll x : " + mSeqScrollView
                                                            .getScrollX());
                                                    final int scrollX = x;
                                                    if (x != mSeqScrollView.getScrollX()) {
                                                        mHandler.postDelayed(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                mSeqScrollView.smoothScrollTo(scrollX, 0);
                                                            }
                                                        }, 50);
                                                    }

                                                    int hintNumIndex = i + (mSeqNumAdapter
                                                            .getColumns()
                                                            - (i % mSeqNumAdapter.getColumns()));
                                                    if (mSeqNumGrid.getCount() > hintNumIndex) {
                                                        mSeqNumHintLayout.setVisibility(View.VISIBLE);
                                                        mSeqNumHintText.setText(mSourceInfoList.get
                                                                (hintNumIndex).getDesc().replace
                                                                (" ", "").replace("\n", ""));
                                                    } else {
                                                        mSeqNumHintLayout.setVisibility(View.GONE);
                                                    }

                                                    mSeqNumGrid.setSelection(pos);
                                                    return true;
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else if (mHotGrid.getVisibility() == View.VISIBLE) {
                                    // Moves focus to the related-program grid and keeps its
                                    // current selection.
                                    mHotGrid.requestFocus();
                                    mHotGrid.setSelection(mHotGrid.getSelectedItemPosition());
                                }
                            }

                            // Consumed whenever the menu is closed. With the menu open, the key
                            // goes to super for normal list navigation.
                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                        // With the panel open, moving left from the first item of a page (pos a
                        // non-zero multiple of the page size) scrolls back one page and selects
                        // the previous item directly; for example, pos 10 with 10 columns scrolls
                        // to x 0, selects 9 and sets the hint to item 10. Other positions fall
                        // through to super, and the grid moves by itself.
                        if (mSeqNumLayout.getVisibility() == View.VISIBLE) {
                            if (mSeqNumGrid.getVisibility() == View.VISIBLE) {
                                int adapterCount = mSeqNumAdapter.getColumns();
                                if ((mSeqNumGrid.getSelectedItemPosition() != 0) && (mSeqNumGrid.getSelectedItemPosition() % adapterCount == 0)) {
                                    int x = 0;
                                    if (adapterCount == DEFAULT_SEQ_GRID_COLUMNS) {
                                        x = (int) (getResources().getDimension(R.dimen.player_smooth_item_seq_num_layout_width))
                                                * (mSeqNumGrid.getSelectedItemPosition() - adapterCount);
                                    } else {
                                        x = (int) (getResources().getDimension(R.dimen.player_item_big_seq_num_layout_width))
                                                * (mSeqNumGrid.getSelectedItemPosition() - adapterCount);
                                    }
                                    LogUtil.d(TAG, " left scroll x : " + x);
                                    mSeqScrollView.smoothScrollTo(x, 0);
                                    mSeqNumGrid.setSelection(mSeqNumGrid.getSelectedItemPosition() - 1);
                                    if (mSeqNumGrid.getCount() > mSeqNumGrid.getSelectedItemPosition() + 1) {
                                        mSeqNumHintLayout.setVisibility(View.VISIBLE);
                                        if (subProgramList.size() > 0) {
                                            mSeqNumHintText.setText(subProgramList.get(mSeqNumGrid
                                                    .getSelectedItemPosition() + 1).getSeqNum());
                                        } else if (mSourceInfoList.size() > 0) {
                                            mSeqNumHintText.setText(mSourceInfoList.get(mSeqNumGrid
                                                    .getSelectedItemPosition() + 1).getDesc().replace
                                                    (" ", "").replace("\n", ""));
                                        }

                                    } else {
                                        mSeqNumHintLayout.setVisibility(View.GONE);
                                    }
                                    return true;
                                }
                                break;
                            } else if (mHotGrid.getVisibility() == View.VISIBLE) {
                                // The related grid pages by 4 items. Only the scroll is done here;
                                // the grid moves its own selection through super.
                                if ((mHotGrid.getSelectedItemPosition() != 0) && (mHotGrid.getSelectedItemPosition() % 4 == 0)) {
                                    int x = (int) (getResources().getDimension(R.dimen.detail_hot_item_layout_width)) * (mHotGrid
                                            .getSelectedItemPosition() - 4);
                                    LogUtil.d(TAG, " left scroll x : " + x);
                                    mScrollView.smoothScrollTo(x, 0);
                                }
                            }
                            break;

                        } else if (mMenuLayout.getVisibility() == View.VISIBLE) {
                            // Left on the menu list moves focus to the first entry of the model
                            // list. Returning false skips super.
                            if (mMenuList.hasFocus()) {
                                mModelList.requestFocus();
                                mModelList.setSelection(0);
                            }
                            return false;
                        }

                        // The key's repeat count selects the step size in getIncrementProgressBy.
                        longKeyPress = event.getRepeatCount();
                        // Seeking is allowed while no note is showing, or at any time for live
                        // content. The first press only shows the control bar and title; presses
                        // while the bar is shown move it.
                        if (mVideoNoteBg.getVisibility() != View.VISIBLE || mChannelId >
                                0) {
                            if (mPlayerControl.getVisibility() == View.VISIBLE) {
                                doLeftSeekBar();
                            } else {
                                mPlayerControl.setVisibility(View.VISIBLE);
                                mCurTimeText.setText(mSimpleDateFormat.format(new Date()));
                                if (PlayerManager.getInstance().getBitRate() > 0) {
                                    if (!TextUtils.isEmpty(mTitle)) {
                                        mTitleText.setText(DESCoder.getInstance().ebotongDecrypto(mTitle) + " / 码率：" + PlayerManager
                                                .getInstance()
                                                .getBitRate() + "Kbps");
                                    } else if (!TextUtils.isEmpty(mVideoName)) {
                                        mTitleText.setText(Uri.decode(mVideoName) + " / 码率：" + PlayerManager.getInstance()
                                                .getBitRate() + "Kbps");
                                    } else if (!TextUtils.isEmpty(mLibraryVideoName)) {
                                        mTitleText.setText(mLibraryVideoName + " / 码率：" + PlayerManager.getInstance().getBitRate() + "Kbps");
                                    } else {
                                        mTitleText.setText("");
                                    }

                                } else {
                                    if (!TextUtils.isEmpty(mTitle)) {
                                        mTitleText.setText(DESCoder.getInstance().ebotongDecrypto
                                                (mTitle));
                                    } else if (!TextUtils.isEmpty(mVideoName)) {
                                        mTitleText.setText(Uri.decode(mVideoName));
                                    } else if (!TextUtils.isEmpty(mLibraryVideoName)) {
                                        mTitleText.setText(mLibraryVideoName);
                                    } else {
                                        mTitleText.setText("");
                                    }
                                }
                            }
                            seekBarTimeShow();
                        }

                        return true;
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (mSeqNumLayout.getVisibility() == View.VISIBLE) {
                            // Moving right from the last item of a page scrolls to the next page
                            // when one exists. For example, pos 9 with 10 columns scrolls to 10
                            // item widths, selects 10, and sets the hint to item 20 if the grid
                            // has more than 20 items.
                            if (mSeqNumGrid.getVisibility() == View.VISIBLE) {
                                int adapterCount = mSeqNumAdapter.getColumns();
                                if ((mSeqNumGrid.getCount() > mSeqNumGrid.getSelectedItemPosition() + 1)
                                        && (mSeqNumGrid.getSelectedItemPosition() % adapterCount == adapterCount - 1)) {
                                    int x = 0;
                                    if (adapterCount == DEFAULT_SEQ_GRID_COLUMNS) {
                                        x = (int) (getResources().getDimension(R.dimen.player_smooth_item_seq_num_layout_width))
                                                * (mSeqNumGrid.getSelectedItemPosition() + 1);
                                    } else {
                                        x = (int) (getResources().getDimension(R.dimen.player_item_big_seq_num_layout_width))
                                                * (mSeqNumGrid.getSelectedItemPosition() + 1);
                                    }
                                    LogUtil.d(TAG, " scroll x : " + x);
                                    mSeqScrollView.smoothScrollTo(x, 0);
                                    mSeqNumGrid.setSelection(mSeqNumGrid.getSelectedItemPosition() + 1);
                                    if (mSeqNumGrid.getCount() > mSeqNumGrid.getSelectedItemPosition() + adapterCount) {
                                        mSeqNumHintLayout.setVisibility(View.VISIBLE);
                                        if (subProgramList.size() > 0) {
                                            mSeqNumHintText.setText(subProgramList.get(mSeqNumGrid
                                                    .getSelectedItemPosition() + adapterCount).getSeqNum());
                                        } else if (mSourceInfoList.size() > 0) {
                                            mSeqNumHintText.setText(mSourceInfoList.get(mSeqNumGrid
                                                    .getSelectedItemPosition() + adapterCount).getDesc().replace
                                                    (" ", "").replace("\n", ""));
                                        }
                                    } else {
                                        mSeqNumHintLayout.setVisibility(View.GONE);
                                    }

                                    return true;
                                }
                                break;
                            } else if (mHotGrid.getVisibility() == View.VISIBLE) {
                                // Same page handling for the 4-item related grid.
                                if ((mHotGrid.getCount() > mHotGrid.getSelectedItemPosition() + 1)
                                        && (mHotGrid.getSelectedItemPosition() % 4 == 3)) {
                                    int x = (int) (getResources().getDimension(R.dimen.detail_hot_item_layout_width)) * (mHotGrid
                                            .getSelectedItemPosition() + 1);
                                    LogUtil.d(TAG, " right scroll x : " + x);
                                    mScrollView.smoothScrollTo(x, 0);
                                }
                            }
                            break;
                        } else if (mMenuLayout.getVisibility() == View.VISIBLE) {
                            // Right on the model list returns focus to the menu list at the
                            // selected row.
                            if (mModelList.hasFocus()) {
                                mMenuList.requestFocus();
                                mMenuList.setSelection(mMenuSelection);
                            }
                            return false;
                        }
                        longKeyPress = event.getRepeatCount();
                        if (mVideoNoteBg.getVisibility() != View.VISIBLE || mChannelId >
                                0) {
                            if (mPlayerControl.getVisibility() == View.VISIBLE) {
                                doRightSeekBar();
                            } else {
                                mPlayerControl.setVisibility(View.VISIBLE);
                                mCurTimeText.setText(mSimpleDateFormat.format(new Date()));
                                if (PlayerManager.getInstance().getBitRate() > 0) {
                                    if (!TextUtils.isEmpty(mTitle)) {
                                        mTitleText.setText(DESCoder.getInstance().ebotongDecrypto(mTitle) + " / 码率：" + PlayerManager
                                                .getInstance()
                                                .getBitRate() + "Kbps");
                                    } else if (!TextUtils.isEmpty(mVideoName)) {
                                        mTitleText.setText(Uri.decode(mVideoName) + " / 码率：" + PlayerManager.getInstance()
                                                .getBitRate() + "Kbps");
                                    } else if (!TextUtils.isEmpty(mLibraryVideoName)) {
                                        mTitleText.setText(mLibraryVideoName + " / 码率：" + PlayerManager.getInstance().getBitRate() + "Kbps");
                                    } else {
                                        mTitleText.setText("");
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(mTitle)) {
                                        mTitleText.setText(DESCoder.getInstance().ebotongDecrypto
                                                (mTitle));
                                    } else if (!TextUtils.isEmpty(mVideoName)) {
                                        mTitleText.setText(Uri.decode(mVideoName));
                                    } else if (!TextUtils.isEmpty(mLibraryVideoName)) {
                                        mTitleText.setText(mLibraryVideoName);
                                    } else {
                                        mTitleText.setText("");
                                    }
                                }
                            }
                            seekBarTimeShow();
                        }
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        // Volume keys move the music stream one step, within 0 and its maximum,
                        // and show the system volume UI. Returning true keeps the default handler
                        // from changing it a second time.
                        AudioManager manager = (AudioManager) BaseApplication.getContext().getSystemService(AUDIO_SERVICE);
                        int vol = manager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        LogUtil.d(TAG, " max vol : " + manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
                        LogUtil.d(TAG, " cur vol : " + vol);
                        if (vol < manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)) {
                            vol += 1;
                            manager.setStreamVolume(AudioManager.STREAM_MUSIC, vol, AudioManager.FLAG_SHOW_UI);
                        }
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        AudioManager audioManager = (AudioManager) BaseApplication.getContext().getSystemService(AUDIO_SERVICE);
                        int volume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                        LogUtil.d(TAG, " down cur vol : " + volume);
                        if (volume > 0) {
                            volume -= 1;
                            LogUtil.d(TAG, " set : " + Math.round(volume / 100.0f * audioManager.getStreamMaxVolume
                                    (AudioManager.STREAM_MUSIC)));
                            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, AudioManager
                                    .FLAG_SHOW_UI);
                        }
                        return true;
                    case KeyEvent.KEYCODE_DPAD_CENTER:
                    case KeyEvent.KEYCODE_ENTER:
                        // With no panel open, centre toggles between pause and resume and shows
                        // the control bar on pause. With the note showing after completion, it
                        // replays: live content fetches a fresh URL through initPlayerData, and
                        // on-demand content restarts the tick and plays mPlayUrl again from the
                        // start.
                        if (mMenuLayout.getVisibility() != View.VISIBLE
                                && mSeqNumLayout.getVisibility() != View.VISIBLE) {
                            if (mVideoNoteBg.getVisibility() != View.VISIBLE) {
                                if (PlayerManager.getInstance().isPlaying()) {
                                    if (mVerticalBarLayer.getVisibility() == View.VISIBLE) {
                                        mVerticalBarLayer.setVisibility(View.GONE);
                                    }
                                    PlayerManager.getInstance().pause();
                                    mPlate.pause();
                                    isPause = true;
                                    if (mPlayerControl.getVisibility() == View.GONE) {
                                        mPlayerControl.setVisibility(View.VISIBLE);
                                        mCurTimeText.setText(mSimpleDateFormat.format(new Date()));
                                        if (PlayerManager.getInstance().getBitRate() > 0) {
                                            if (!TextUtils.isEmpty(mTitle)) {
                                                mTitleText.setText(DESCoder.getInstance().ebotongDecrypto
                                                        (mTitle) + " / 码率：" + PlayerManager.getInstance()
                                                        .getBitRate() + "Kbps");
                                            } else if (!TextUtils.isEmpty(mVideoName)) {
                                                mTitleText.setText(Uri.decode(mVideoName) + " / 码率：" + PlayerManager.getInstance()
                                                        .getBitRate() + "Kbps");
                                            } else if (!TextUtils.isEmpty(mLibraryVideoName)) {
                                                mTitleText.setText(mLibraryVideoName + " / 码率：" + PlayerManager.getInstance().getBitRate() + "Kbps");
                                            } else {
                                                mTitleText.setText("");
                                            }
                                        } else {
                                            if (!TextUtils.isEmpty(mTitle)) {
                                                mTitleText.setText(DESCoder.getInstance().ebotongDecrypto
                                                        (mTitle));
                                            } else if (!TextUtils.isEmpty(mVideoName)) {
                                                mTitleText.setText(Uri.decode(mVideoName));
                                            } else if (!TextUtils.isEmpty(mLibraryVideoName)) {
                                                mTitleText.setText(mLibraryVideoName);
                                            } else {
                                                mTitleText.setText("");
                                            }
                                        }
                                        seekBarTimeShow();
                                    }
                                } else {
                                    PlayerManager.getInstance().resume();
                                    mPlate.hide();
                                    isPause = false;
                                }
                            } else {
                                if (isPlayComplete) {
                                    mHandler.removeMessages(MSG_SEEKBAR);
                                    isKillThreadFlag = true;
                                    resetProgress();

                                    mSeqNumLayout.setVisibility(View.GONE);

                                    if (PlayerManager.getInstance().getBitRate() > 0) {
                                        mTitleText.setText(DESCoder.getInstance().ebotongDecrypto
                                                (mTitle) + " / 码率：" + PlayerManager.getInstance
                                                ().getBitRate() + "Kbps");
                                    } else {
                                        mTitleText.setText(DESCoder.getInstance().ebotongDecrypto(mTitle));
                                    }
                                    if (mVideoNoteBg.getVisibility() == View.VISIBLE) {
                                        mVideoNoteBg.setVisibility(View.GONE);
                                    }
                                    showLoadingHint();
                                    // A null mPlayUrl makes initPlayerData fetch a URL for the
                                    // program start.
                                    if (mChannelId > 0) {
                                        mPlayUrl = null;
                                        initPlayerData();
                                    } else {

                                        //设置网速信息
                                        int defaultSpeed = new Random().nextInt(255) + 1;
                                        mCurSpeedText.setText(defaultSpeed + "KB/s");
                                        mSeekIcon.setVisibility(View.GONE);
                                        mPlayerControl.setVisibility(View.VISIBLE);
                                        mCurTimeText.setText(mSimpleDateFormat.format(new Date()));
                                        mProgressLayer.setFocusable(true);
                                        //定时隐藏控制栏
                                        seekBarTimeShow();

                                        mPlate.hide();
                                        if (isPause) {
                                            PlayerManager.getInstance().resume();
                                            isPause = false;
                                        }

                                        isPlayComplete = false;
                                        isKillThreadFlag = false;
                                        initSeekBarBackHandler();
                                        convertUrl();
                                    }


                                }
                            }

                            return true;
                        }
                        break;
                    case KeyEvent.KEYCODE_MENU:
                        // Opens the menu with the current decoder name and stream marked, after
                        // hiding the control bar and the episode panel.
                        if (mPlayerControl.getVisibility() == View.VISIBLE) {
                            mPlayerControl.setVisibility(View.GONE);
                            mHandler.removeMessages(MSG_TIMESHOW);
                        }
                        if (mSeqNumLayout.getVisibility() == View.VISIBLE) {
                            mSeqNumLayout.setVisibility(View.GONE);
                        }
                        mMenuLayout.setVisibility(View.VISIBLE);
                        int playerType = PlayerManager.getInstance().getPlayerType();
                        if (playerType == 1) {
                            mListAdapter.setCurModel("硬解码");
                        } else if (playerType == 2) {
                            mListAdapter.setCurModel("智能解码");
                        } else if (playerType == 3) {
                            mListAdapter.setCurModel("软解码");
                        }
                        mListAdapter.setCurStream(mCurStreamIndex);
                        mListAdapter.notifyDataSetChanged();
                        mMenuList.requestFocus();
                        mMenuList.setSelection(0);
                        return true;
                    default:
                        break;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                // Releasing left or right after a seek hides the arrow and schedules MSG_SEEK in
                // 500 ms and the loading hint in 1000 ms, so the seek is requested before the
                // hint. Held keys repeat only key-down events, so a long press leads to one seek
                // on release, and each release replaces any pending messages.
                switch (event.getKeyCode()) {
                    case KeyEvent.KEYCODE_DPAD_LEFT:
                    case KeyEvent.KEYCODE_DPAD_RIGHT:
                        if (mMenuLayout.getVisibility() == View.VISIBLE) {
                            return false;
                        }
                        if (mVideoNoteBg.getVisibility() != View.VISIBLE || mChannelId >
                                0) {
                            if (isDoLeftRight) {
                                mSeekIcon.setVisibility(View.GONE);
                                mHandler.removeMessages(MSG_LOADING);
                                mHandler.sendEmptyMessageDelayed(MSG_LOADING, 1000);
                                mHandler.removeMessages(MSG_SEEK);
                                mHandler.sendEmptyMessageDelayed(MSG_SEEK, 500);
                                isDoLeftRight = false;
                            }
                        }
                        return true;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Repeat count of the last left or right key-down, read by getIncrementProgressBy.
     */
    private int longKeyPress = 0;
    /**
     * Step sizes in bar seconds. m_start_diff stays 10, while setMovieDuration sets m_middle_diff
     * and m_max_diff to one ninetieth of the length.
     */
    private int m_start_diff = 10;
    private int m_middle_diff = 20;
    private int m_max_diff = 50;
    private int mIncreamentRate = 50;

    /**
     * Millisecond timestamps of the last buffering start and end events, used to time stalls for
     * lag reports.
     */
    private long buffered_start = 0;
    private long buffered_end = 0;

    /**
     * Moves the bar back one step while the length is known, and sets isBufferReady false so the
     * tick stops counting until the seek completes. From 25 with a step of 10 the bar goes to 15;
     * from 5, or exactly 10, it goes to 0. At 0 nothing moves and isDoLeftRight stays false, so no
     * seek follows.
     */
    private void doLeftSeekBar() {
        if (PlayerManager.getInstance().getDuration() > 0 || (mEndTime - mStartTime > 0)) {
            LogUtil.i(TAG, "------------start doLeftSeekBar");
            isBufferReady = false;

            if (mVerticalBarLayer.getVisibility() == View.VISIBLE) {
                mVerticalBarLayer.setVisibility(View.GONE);
            }
            if (mPlate.getVisibility() == View.VISIBLE) {
                mPlate.hide();
            }
            if (mVideoNoteBg.getVisibility() == View.VISIBLE) {
                mVideoNoteBg.setVisibility(View.GONE);
            }
            mSeekIcon.setImageResource(R.drawable.seek_left);
            mSeekIcon.setVisibility(View.VISIBLE);
            int curProgress = mProgressLayer.getProgress();
            if (curProgress > 0) {
                int jump = getIncrementProgressBy();
                int goToPos = curProgress - jump;
                if (goToPos > 0) {
                    mProgressLayer.incrementProgressBy(jump * DIRECTION_LEFT);
                    mProgressLayer.updatePopWindows(stringForTime(curProgress - jump));
                } else {
                    mProgressLayer.setProgress(0);
                    mProgressLayer.updatePopWindows(stringForTime(0));
                }
                isDoLeftRight = true;
            }
        }
    }

    /**
     * Moves the bar forward one step, but not to within 30 s of the current wall-clock time. A
     * live program that began 1000 s ago with progress 975 shows the toast instead. For on-demand
     * content mStartTime is 0, so the check never triggers. The target is capped at max - 5: with
     * max 5400, progress 5392 and step 10, the bar lands on 5395.
     */
    private void doRightSeekBar() {
        if (PlayerManager.getInstance().getDuration() > 0 || (mEndTime - mStartTime > 0)) {
            LogUtil.i(TAG, "------------start doRightSeekBar");
            isBufferReady = false;

            if (mVerticalBarLayer.getVisibility() == View.VISIBLE) {
                mVerticalBarLayer.setVisibility(View.GONE);
            }
            if (mPlate.getVisibility() == View.VISIBLE) {
                mPlate.hide();
            }
            if (mVideoNoteBg.getVisibility() == View.VISIBLE) {
                mVideoNoteBg.setVisibility(View.GONE);
            }
            int curProgress = mProgressLayer.getProgress();
            long curTime = System.currentTimeMillis() / 1000;
            if (curTime <= mStartTime + curProgress + 30) {
                ToastUtil.showToastMsg("已拖动到当前直播同步播放时间");
            } else {
                mSeekIcon.setImageResource(R.drawable.seek_right);
                mSeekIcon.setVisibility(View.VISIBLE);
                int maxProgress = mProgressLayer.getMax();
                if (curProgress < maxProgress) {
                    int jump = getIncrementProgressBy();
                    int goToPos = curProgress + jump;
                    if (goToPos >= maxProgress - 5) {
                        mProgressLayer.setProgress(maxProgress - 5);
                        mProgressLayer.updatePopWindows(stringForTime(maxProgress - 5));
                    } else {
                        mProgressLayer.incrementProgressBy(jump * DIRECTION_RIGHT);
                        mProgressLayer.updatePopWindows(stringForTime(curProgress + jump));
                    }
                    isDoLeftRight = true;
                }
            }
        }
    }

    /**
     * Sets the long-press steps to the length divided by 90, at least 1: 5400 s gives 60, 3600 s
     * gives 40, and 60 s gives 1.
     */
    public void setMovieDuration(int movieDuration) {
        int rate = movieDuration / 90;
        if (rate == 0) {
            rate = 1;
        }
        mIncreamentRate = rate;
        m_middle_diff = rate;
        m_max_diff = rate;
    }

    /**
     * The first press (repeat count 0) uses m_start_diff, 10, without the cap, so even a 60 s
     * video moves 10 on a single press. Held keys go through the overload.
     */
    private int getIncrementProgressBy() {
        int jump = m_start_diff;
        if (longKeyPress == 0) {
            jump = m_start_diff;
        } else {
            jump = getIncrementProgressBy(longKeyPress);
        }
        LogUtil.d(TAG, "longKeyPress " + longKeyPress + " jump " + jump);
        return jump;
    }

    /**
     * Repeats 1 and 2 use m_start_diff capped at m_max_diff. From repeat 3 the step grows
     * quadratically, again capped at m_max_diff; for example, repeat 5 with a cap of 60 gives 27.
     */
    public int getIncrementProgressBy(int repeatCount) {
        int jump;
        int diff;
        if (repeatCount <= 2) {
            if (m_start_diff > m_max_diff) {
                jump = m_max_diff;
            } else {
                jump = m_start_diff;
            }
        } else {
            diff = getIncreamentBy(longKeyPress, m_max_diff);

            if (diff > m_max_diff) {
                jump = m_max_diff;
            } else {
                jump = diff;
            }
        }
        return jump;
    }

    /**
     * The step for repeat n is distance(n) - distance(n - 1), with each distance truncated to an
     * int: repeat 5 with v0 = 60 gives 75 - 48 = 27. Repeat 0 returns v0 itself.
     */
    private int getIncreamentBy(int repeatCount, int defaultIncreament) {
        int increament;
        // 增量为 0.05 * n^2 * v0 的相邻项之差
        if (repeatCount == 0) {
            increament = defaultIncreament;
        } else {
            increament = getDistanceBy(repeatCount, defaultIncreament) - getDistanceBy(repeatCount - 1, defaultIncreament);
        }
        return increament;
    }

    /**
     * Truncates toward zero, so small n give 0: n = 1 with v0 = 10 gives 0.5, which becomes 0.
     */
    private int getDistanceBy(int n, int v0) {
        return (int) (0.05 * Math.pow(n, 2) * v0);
    }


    /**
     * Receives player events, possibly off the main thread, so the title refresh is posted to
     * mHandler and the outcome is sent as messages. Types 2000, 1003 and 1009 are all treated as a
     * successful start, 2001 as completion, and 2002 and 2005 as errors with different message
     * texts. Other types only refresh the title.
     */
    @Override
    public void onPlayEvent(PlayerEvent event) {
        LogUtil.d(TAG, "-- onEvent type : " + event.getType() + "; reason : " + event.getReason());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (PlayerManager.getInstance().getBitRate()>0) {
                    if (!TextUtils.isEmpty(mTitle)) {
                        mTitleText.setText(DESCoder.getInstance().ebotongDecrypto(mTitle) + " / 码率：" + PlayerManager.getInstance()
                                .getBitRate() + "Kbps");
                    } else if (!TextUtils.isEmpty(mVideoName)) {
                        mTitleText.setText(Uri.decode(mVideoName) + " / 码率：" + PlayerManager.getInstance()
                                .getBitRate() + "Kbps");
                    } else if(!TextUtils.isEmpty(mLibraryVideoName)){
                        mTitleText.setText(mLibraryVideoName+ " / 码率：" + PlayerManager.getInstance().getBitRate()+ "Kbps");
                    }else {
                        mTitleText.setText("");
                    }
                } else{
                    if (!TextUtils.isEmpty(mTitle)) {
                        mTitleText.setText(DESCoder.getInstance().ebotongDecrypto(mTitle));
                    } else if (!TextUtils.isEmpty(mVideoName)) {
                        mTitleText.setText(Uri.decode(mVideoName));
                    } else if(!TextUtils.isEmpty(mLibraryVideoName)){
                        mTitleText.setText(mLibraryVideoName);
                    }else {
                        mTitleText.setText("");
                    }
                }

            }
        });
        switch (event.getType()) {
            case 1003:
            case 1009:
            case 2000:
                // A start cancels the pending loading hint and timeout and resumes the player,
                // which MSG_LOADING may have paused.
                mHandler.removeMessages(MSG_LOADING);
                mHandler.removeMessages(MSG_PLAY);
                PlayerManager.getInstance().resume();

                mHandler.removeMessages(MSG_PLAY_SUCCESS);
                mHandler.sendEmptyMessage(MSG_PLAY_SUCCESS);
                break;
            case 2001:
                // Completion cancels the timeout; playComplete decides whether the end was real.
                mHandler.removeMessages(MSG_PLAY);
                mHandler.removeMessages(MSG_PLAY_COMPLETE);
                mHandler.sendEmptyMessage(MSG_PLAY_COMPLETE);
                break;
            case 2002:
                // The error text travels in msg.obj to MSG_PLAY_ERROR, which shows it and may
                // switch source.
                mHandler.removeMessages(MSG_PLAY);
                mHandler.removeMessages(MSG_PLAY_ERROR);
                Message msg = Message.obtain();
                msg.obj = getResources().getString(R.string.playError);
                msg.what = MSG_PLAY_ERROR;
                mHandler.sendMessage(msg);
                break;
            case 2003: // 开始缓冲
                // Buffering start restarts speed sampling, queues the loading hint for 1.5 s,
                // marks it as queued through isPostLoading and re-arms the stream timeout.
                buffered_start = System.currentTimeMillis();
                totalSpeed = 0;
                mHandler.removeMessages(MSG_NETSIZE);
                mHandler.sendEmptyMessage(MSG_NETSIZE);
                mHandler.removeMessages(MSG_LOADING);
                mHandler.sendEmptyMessageDelayed(MSG_LOADING, 1500);
                isPostLoading = true;
                mHandler.removeMessages(MSG_PLAY);
                if (mChannelId > 0) {
                    mHandler.sendEmptyMessageDelayed(MSG_PLAY, CHANNEL_PLAYER_TIMEOUT);
                } else {
                    mHandler.sendEmptyMessageDelayed(MSG_PLAY, MOVIE_PLAYER_TIMEOUT);
                }

                break;
            case 2004: // 缓冲结束
                // Buffering end cancels the timeout and the loading hint, then is handled as a
                // successful start.
                mHandler.removeMessages(MSG_PLAY);
                mHandler.removeMessages(MSG_LOADING);
                buffered_end = System.currentTimeMillis();
                // Stalls over 3000 ms are reported with their average speed; 600 KB over 4000 ms
                // gives 600 * 1000 / 4000 = 150. After a shorter stall, totalSpeed is kept and
                // carries into the next window.
                if (buffered_start > 0 && buffered_end > buffered_start) {
                    long buffered_length = buffered_end - buffered_start;
                    if (buffered_length > 3000) {
                        long speed = totalSpeed * 1000 / buffered_length;
                        reportLag(buffered_length, speed);
                        totalSpeed = 0;
                    }
                }
                PlayerManager.getInstance().resume();

                mHandler.removeMessages(MSG_PLAY_SUCCESS);
                mHandler.sendEmptyMessage(MSG_PLAY_SUCCESS);
                break;
            case 2005:
                mHandler.removeMessages(MSG_PLAY);
                mHandler.removeMessages(MSG_PLAY_ERROR);
                Message message = Message.obtain();
                message.obj = getResources().getString(R.string.urlError);
                message.what = MSG_PLAY_ERROR;
                mHandler.sendMessage(message);
                break;
            default:
                break;
        }
    }


    /**
     * Sends one lag record through AssistService. It holds app and device identifiers, twelve
     * zeros when no MAC is known, the stall length in whole seconds (4500 ms becomes "4"), and a
     * log text with bit rate and average speed. It also holds the title, player type, URL, rate
     * and provider. The lag type is 1 or 2 depending on CommonUtil's channel check, and any
     * exception is only logged.
     */
    private void reportLag(long buffered_length, long speed) {
        try {
            LagInfo info = new LagInfo();
            info.setAppVersion(PackageUtil.getVersionName());
            info.setAppPackage(BaseApplication.getContext().getPackageName());
            info.setSerialNumber(DeviceUtil.getSerialNumber());
            info.setMac(TextUtils.isEmpty(DeviceUtil.getMac()) ? "000000000000" : DeviceUtil.getMac());
            info.setReportTime(DeviceUtil.getTime());
            info.setModuleId(DeviceUtil.getModuleId());
            info.setLagLength(buffered_length / 1000 + "");
            if (PlayerManager.getInstance().getBitRate() > 0) {
                info.setLogInfo("视频码率：" + PlayerManager.getInstance()
                        .getBitRate() + "Kbps；平均速率 : " + speed + "Kb/s");
            } else {
                info.setLogInfo("平均速率 : " + speed + "Kb/s");
            }

            String videoName = "";
            if (!TextUtils.isEmpty(mTitle)) {
                videoName = DESCoder.getInstance().ebotongDecrypto(mTitle);
            } else if (!TextUtils.isEmpty(mVideoName)) {
                videoName = Uri.decode(mVideoName);
            }
            info.setMovieName(videoName);
            info.setPlayerType(PlayerManager.getInstance().getPlayerType());
            info.setPlayUrl(mPlayUrl);
            info.setRate(PlayerManager.getInstance().getBitRate());
            if (CommonUtil.isYahaChannel()) {
                info.setLagType(1);
            } else {
                info.setLagType(2);
            }
            // mProvider itself is changed, so later reports also use PROVIDER_UNKNOWN.
            if (TextUtils.isEmpty(mProvider)) {
                mProvider = PROVIDER_UNKNOWN;
            }
            info.setMovieProvider(mProvider);
            info.setAppkey(PackageUtil.getAppkey());
            AssistService.reportLaginfo(info);
        } catch (Exception e) {
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * Handles a completion event. When the bar equals max, the end is real and the play-over note
     * is shown. Any other position is treated as an interruption, and playback restarts there:
     * live content fetches a URL at mStartTime + progress - now, and on-demand content stores the
     * position in mSeekTime and replays mPlayUrl, after which playSuccess seeks to it.
     */
    private void playComplete() {
        int curProgress = mProgressLayer.getProgress();
        LogUtil.d(TAG, " playComplete curProgress : " + curProgress + "; max : " +
                mProgressLayer.getMax());
        // Because the bar counts seconds itself, a completion event that arrives before it reaches
        // max, for example at 1200 of 5400, counts as an interruption.
        if (curProgress == mProgressLayer.getMax()) {
            if (mVideoNoteBg.getVisibility() != View.VISIBLE) {
                mVerticalBarLayer.setVisibility(View.GONE);
                mVideoNoteBg.setVisibility(View.VISIBLE);
                mVideoNoteTxt.setText(R.string.playOver);
                isPlayComplete = true;
                if (mChannelId <= 0) {
                    mPlate.hide();
                    mPlayerControl.setVisibility(View.GONE);
                    isKillThreadFlag = true;
                }
            }
        } else { //未播放到结尾时从当前进度重新播放
            if (mChannelId > 0) {
                // Cleared so the isEmpty checks below fetch a new URL.
                mPlayUrl = null;
                if (!LiveManager.getInstance().isChannelOk()) {
                    LiveManager.getInstance().loadChannelData(new LiveManager.IChannelDataListener() {
                        @Override
                        public void onFailed() {
                        }

                        @Override
                        public void onSuccess() {
                            if (TextUtils.isEmpty(mPlayUrl)) {
                                int groupId = LiveManager.getInstance().getGroupIdByChannelId(mChannelId);
                                mPlayUrl = LiveManager.getInstance().getPlayUrl(groupId, mChannelId, 0, (int)
                                        (mStartTime + curProgress - System
                                        .currentTimeMillis() / 1000));
                                LogUtil.d(TAG, " playComplete channelDataOk channel[" + mChannelId + "] play url : " + mPlayUrl);
                                convertUrl();
                            }
                        }
                    });
                } else {
                    new Thread() {
                        @Override
                        public void run() {
                            if (TextUtils.isEmpty(mPlayUrl)) {
                                int groupId = LiveManager.getInstance().getGroupIdByChannelId(mChannelId);
                                mPlayUrl = LiveManager.getInstance().getPlayUrl(groupId, mChannelId, 0, (int)
                                        (mStartTime + curProgress - System
                                        .currentTimeMillis() / 1000));
                                LogUtil.d(TAG, " playComplete channel[" + mChannelId + "] play url : " + mPlayUrl);
                                convertUrl();
                            }
                        }
                    }.start();
                }
            } else {
                mSeekTime = curProgress;
                convertUrl();
            }
            seekBarTimeShow();
        }
    }

    /**
     * Reacts to a successful start: stops the speed display and hides the loading and note layers.
     * Unless playback had completed, it shows the bar, sets max from the live window or the
     * player's duration in seconds, and marks the buffer ready so the tick counts. It then applies
     * any saved resume position.
     */
    private void playSuccess() {
        mHandler.removeMessages(MSG_SPEED);
        if (mVerticalBarLayer.getVisibility() == View.VISIBLE) {
            mVerticalBarLayer.setVisibility(View.GONE);
        }
        mVideoNoteBg.setVisibility(View.GONE);
        if (!isPlayComplete) {
            if (mPlate.getVisibility() == View.VISIBLE) {
                mPlate.hide();
            }
            if (mVideoNoteBg.getVisibility() == View.VISIBLE) {
                mVideoNoteBg.setVisibility(View.GONE);
            }
            mProgressLayer.show();
            int total;
            if (mChannelId > 0) {
                total = (int) (mEndTime - mStartTime);
            } else {
                total = PlayerManager.getInstance().getDuration() / 1000;
            }
            mProgressLayer.setMax(total);
            setMovieDuration(total);
            mProgressLayer.setEndTime(stringForTime(total));
            isBufferReady = true;
            LogUtil.d(TAG, " -- last play time : " + mSeekTime);
            // The saved position is applied by broadcasting the seek action to this app, which
            // mReceiver handles like a remote seek. Zeroing mSeekTime keeps a later success event,
            // such as a buffering end, from seeking again.
            if (mSeekTime > 0) {
                Intent intent = new Intent("com.belnelia.video.seek");
                intent.putExtra("seekTime", mSeekTime);
                intent.setPackage(BaseApplication.getContext().getPackageName());
                sendBroadcast(intent);
                mSeekTime = 0;
            }
        }
    }

    /**
     * Shows the animated loading layer unless the note is visible, and marks the buffer not ready
     * so the tick stops counting and may pause later. It also restarts the speed display: player
     * speed every 1 s, or a device-counter baseline read now and compared 2 s later.
     */
    private void showLoadingHint() {
        if (mVideoNoteBg.getVisibility() != View.VISIBLE) {
            if (mPlate.getVisibility() == View.VISIBLE) {
                mPlate.hide();
            }
            if (mVerticalBarLayer.getVisibility() == View.GONE) {
                mVerticalBarLayer.setVisibility(View.VISIBLE);
            }
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.loading);
            mLoadingImage.startAnimation(animation);

            isBufferReady = false;

            mHandler.removeMessages(MSG_SPEED);
            long curSpeed = PlayerManager.getInstance().getCurSpeed();
            if (curSpeed > 0) {
                mCurSpeedText.setText(curSpeed / 1024 + "KB/s");
                mHandler.sendEmptyMessageDelayed(MSG_SPEED, 1000);
            } else {
                curSpeedSize = CommonUtil.getNetDataFromDev();
                mHandler.sendEmptyMessageDelayed(MSG_SPEED, 2000);
            }
        }
    }

    /**
     * Live video is given the full screen size and laid out by VideoSurface. On-demand video keeps
     * full height and is centred with equal side margins: w = screen height × video width / video
     * height, and margin = (screen width - w) / 2. On a 1920×1080 screen, a 1440×1080 video gives
     * w 1440 and margin 240, while a 16:9 video gives margin 0. Layout changes are posted to the
     * main thread.
     */
    @Override
    public void onVideoSizeChange(final int width, final int height) {
        LogUtil.d(TAG, "video width : " + width + "; height : " + height + "; screen width : "
                + mSurfaceViewWidth + "; height : " + mSurfaceViewHeight);
        if (mChannelId > 0) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mSurfaceView.isChannelVideo(true);
                    mSurfaceView.setScreenSize(mSurfaceViewWidth, mSurfaceViewHeight);
                    mSurfaceView.requestLayout();
                }
            });

        } else {
            // A zero dimension would divide by zero below, so the event is ignored.
            if (width == 0 || height == 0) {
                LogUtil.e(TAG, "invalid video width(" + width + ") or height(" + height +
                        ")");
                return;
            }
            int w = mSurfaceViewHeight * width / height;
            final int margin = (mSurfaceViewWidth - w) / 2;
            LogUtil.d(TAG, "margin:" + margin);

            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
                    lp.setMargins(margin, 0, margin, 0);
                    mSurfaceView.setLayoutParams(lp);
                }
            });
        }
    }


    /**
     * Device-counter baselines: lastNetDataSize for the per-second MSG_NETSIZE samples, and
     * curSpeedSize for the 2 s display in MSG_SPEED.
     */
    private long lastNetDataSize = 0;
    private long curSpeedSize = 0;

    /**
     * Formats a count of seconds, which is what every caller here passes: 65 gives 01:05 and 3725
     * gives 1:02:05, and hours appear only when non-zero. Locale.getDefault() decides the digits.
     */
    private String stringForTime(int timeMs) {
        int totalSeconds = timeMs;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        formatBuilder.setLength(0);
        if (hours > 0) {
            return formatter.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return formatter.format("%02d:%02d", minutes, seconds).toString();
        }
    }

    /**
     * Called by the platform and also directly by onNewIntent and doClick. It records the holder,
     * attaches it as the display and starts the current URL.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        LogUtil.d(TAG, " surfaceCreated");
        isPlayComplete = false;
        mHolder = holder;
        PlayerManager.getInstance().setDisplay(holder);
        convertUrl();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int
            height) {
        LogUtil.d(TAG, " surfaceChanged");
        // Re-attaches the display after a format or size change.
        PlayerManager.getInstance().setDisplay(holder);

    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        LogUtil.d(TAG, " surfaceDestroyed");
        // Detaches the player's display and clears mHolder, so onNewIntent waits for the next
        // surfaceCreated.
        mHolder = null;
        PlayerManager.getInstance().setDisplay(null);
    }

    /**
     * Starts mPlayUrl. With tinyurl=true, the URL is first resolved asynchronously by getLongUrl,
     * and getm3u8formhttp=true additionally selects the second Business value. A URL with both set
     * goes to the forwarding path, one with only tinyurl=true has its resolved address played, and
     * one without tinyurl is played directly. Any value other than exactly true counts as false.
     */
    private void convertUrl() {
        if (TextUtils.isEmpty(mPlayUrl)) {
            LogUtil.d(TAG, " play url is null, return ");
        } else {
            Uri uri = Uri.parse(mPlayUrl);
            String tinyurl = uri.getQueryParameter(TINY_URL);
            String m3u8formhttp = uri.getQueryParameter(M3U8FORMHTTP);
            if (!TextUtils.isEmpty(tinyurl) && tinyurl.equals("true")) {
                Business business = Business.KEY_NULL;
                if (!TextUtils.isEmpty(m3u8formhttp) && m3u8formhttp.equals("true"))
                    business = Business.KEY_BAIDUYUNPAN;
                getLongUrl(mPlayUrl, business);
            } else {
                gotoPlay(mPlayUrl);
            }
            // convertUrl also runs on worker threads, so the speed display is restarted through
            // the handler.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mHandler.removeMessages(MSG_SPEED);
                    long curSpeed = PlayerManager.getInstance().getCurSpeed();
                    if (curSpeed > 0) {
                        mCurSpeedText.setText(curSpeed / 1024 + "KB/s");
                        mHandler.sendEmptyMessageDelayed(MSG_SPEED, 1000);
                    } else {
                        curSpeedSize = CommonUtil.getNetDataFromDev();
                        mHandler.sendEmptyMessageDelayed(MSG_SPEED, 2000);
                    }
                }
            });
        }
    }

    /**
     * 获取短链接对应的长地址
     */
    private void getLongUrl(final String url, final Business business) {
        // Requests the short URL with GET and parses the JSON response as LongUrlInfo. Only a ret
        // of "0" is accepted; the result is then played for KEY_NULL, or decoded and forwarded for
        // the other value. A failed request or parse is only logged, and gotoPlay is not reached,
        // so no stream starts and no timeout is armed.
        if (!TextUtils.isEmpty(url)) {
            LogUtil.d(TAG, " getLongUrl requestUrl : " + url);
            UseCaseHandler.getInstance().execute(new HttpRequest(), new HttpRequest.RequestValues(HttpMethod.GET, url, null), new
                    UseCaseDefaultCallback<HttpRequest.ResponseValue>() {
                        @Override
                        public void onSuccess(HttpRequest.ResponseValue response) {
                            LogUtil.d(TAG, " onResponse : " + response);
                            try {
                                LongUrlInfo paramInfo = JsonUtil.getInstance().fromJson(response.toString(), LongUrlInfo.class);
                                if (paramInfo != null && paramInfo.getRet().equals("0")) {
                                    String result = paramInfo.getResult();
                                    switch (business) {
                                        case KEY_NULL:
                                            gotoPlay(result);
                                            break;
                                        case KEY_BAIDUYUNPAN:
                                            handleBaiduYunUrl(result);
                                            break;
                                    }

                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Exception e) {
                            LogUtil.d(TAG, " onError : " + e.getMessage());
                        }
                    }
            );
        }
    }

    /**
     * Decodes the result from Base64, parses it into its bean and serialises it back to JSON
     * before handing it to notifyServer, so only text that parses as that bean is forwarded. Empty
     * input does nothing, and parse errors are only logged.
     */
    private void handleBaiduYunUrl(String result) {
        LogUtil.d(TAG, "handleBaiduYunUrl " + result);
        if (!TextUtils.isEmpty(result)) {
            String fromBase64 = CommonUtil.getFromBase64(result);
            LogUtil.d(TAG, "fromBase64 " + fromBase64);
            try {
                BaiduYunPan baiduYunPan = JsonUtil.getInstance().fromJson(fromBase64, BaiduYunPan.class);
                if (null != baiduYunPan) {
                    notifyServer(JsonUtil.getInstance().toJson(baiduYunPan));
                }
            } catch (Exception e) {
                LogUtil.d(TAG, e.getMessage());
            }
        }
    }

    /**
     * Forwards the JSON in a broadcast limited to this app's package, with the action and extra
     * names given here. Failures are printed.
     */
    private void notifyServer(String baiduYunPan) {
        try {
            LogUtil.d(TAG, "notifyServer");
            Intent intent = new Intent();
            intent.setAction("com.belnelia.tvliveremote.WebServer.ACTION.URL");
            intent.putExtra("com.belnelia.tvliveremote.WebServer.EXTRA.URL", baiduYunPan);
            intent.setPackage(getPackageName());
            BaseApplication.getContext().sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void refreshDeviceInfo(DeviceInfo deviceInfo) {

    }

    @Override
    public void refreshLinkcode(LinkCodeInfo linkCodeInfo) {

    }

    /**
     * Set through setPresenter and used for getProgram and getProgramList.
     */
    private ProgramContract.Presenter mPresenter;

    /**
     * Receives the episodes of mAssetId. A first entry with sequence number 0 switches the panel
     * to the related-program grid at a fixed height of 307 px and requests the related list.
     * Otherwise the episode grid is sized for all entries in one row: 5-column big items when the
     * first label is longer than 3 characters, and 10 columns otherwise ("12" keeps 10). An empty
     * list replaces subProgramList but leaves the layout unchanged.
     */
    @Override
    public void refreshProgram(ProgramInfo programInfo) {
        if (programInfo != null && programInfo.getSubs() != null) {
            subProgramList = programInfo.getSubs();
            if (subProgramList.size() > 0) {
                if ("0".equals(subProgramList.get(0).getSeqNum())) {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                            mSeqNumLayout.getLayoutParams();
                    params.height = 307;
                    mSeqNumLayout.setLayoutParams(params);

                    mSeqNumGrid.setVisibility(View.GONE);
                    mSeqNumHintLayout.setVisibility(View.GONE);
                    mHotGrid.setVisibility(View.VISIBLE);
                    mPresenter.getProgramList(programInfo.getId());
                } else {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                            mSeqNumLayout.getLayoutParams();
                    layoutParams.height = (int) getResources().getDimension(R.dimen
                            .player_seq_num_layout_height);
                    mSeqNumLayout.setLayoutParams(layoutParams);
                    mHotGrid.setVisibility(View.GONE);
                    mSeqNumGrid.setVisibility(View.VISIBLE);
                    if (subProgramList.get(0).getSeqNum().length() > 3) {  //集数文字较长时一行显示5个
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                                mSeqScrollView.getLayoutParams();
                        params.width = (int) getResources().getDimension(R.dimen
                                .player_seq_num_grid_big_layout_width);
                        params.setMargins((int) getResources().getDimension(R.dimen
                                .player_seq_num_grid_big_margin_left), (int) getResources().getDimension(R.dimen
                                .player_seq_num_grid_margin_top), 0, 0);
                        mSeqScrollView.setLayoutParams(params);

                        int itemWidth = (int) getResources().getDimension(R.dimen
                                .player_item_big_seq_num_layout_width);
                        LinearLayout.LayoutParams seqParams = new LinearLayout.LayoutParams(subProgramList.size() * itemWidth,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        mSeqNumGrid.setLayoutParams(seqParams);
                        mSeqNumGrid.setNumColumns(subProgramList.size());
                        mSeqNumAdapter = new SeqNumAdapter(5);
                        mSeqNumGrid.setAdapter(mSeqNumAdapter);


                        RelativeLayout.LayoutParams hintParams = (RelativeLayout.LayoutParams)
                                mSeqNumHintLayout
                                        .getLayoutParams();
                        hintParams.width = (int) getResources().getDimension(R.dimen
                                .player_item_big_seq_num_layout_width);
                        hintParams.setMargins((int) getResources().getDimension(R.dimen
                                .player_seq_num_hint_big_margin_left), (int) getResources().getDimension(R.dimen
                                .player_seq_num_grid_margin_top), 0, 0);
                        mSeqNumHintLayout.setLayoutParams(hintParams);

                        RelativeLayout.LayoutParams seqNumParams = (RelativeLayout.LayoutParams)
                                mSeqNumHintText
                                        .getLayoutParams();

                        seqNumParams.width = (int) getResources().getDimension(R.dimen
                                .player_item_big_seq_num_layout_width);
                        mSeqNumHintText.setLayoutParams(seqNumParams);
                    } else {
                        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                                mSeqScrollView.getLayoutParams();
                        params.width = (int) getResources().getDimension(R.dimen
                                .player_seq_num_grid_layout_width);
                        params.setMargins((int) getResources().getDimension(R.dimen
                                .player_seq_num_grid_margin_left), (int) getResources().getDimension(R.dimen
                                .player_seq_num_grid_margin_top), 0, 0);
                        mSeqScrollView.setLayoutParams(params);

                        int itemWidth = (int) getResources().getDimension(R.dimen
                                .player_item_seq_num_layout_width);
                        LinearLayout.LayoutParams seqParams = new LinearLayout.LayoutParams(subProgramList.size() * itemWidth,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        mSeqNumGrid.setLayoutParams(seqParams);
                        mSeqNumGrid.setNumColumns(subProgramList.size());
                        mSeqNumAdapter = new SeqNumAdapter(DEFAULT_SEQ_GRID_COLUMNS);
                        mSeqNumGrid.setAdapter(mSeqNumAdapter);


                        RelativeLayout.LayoutParams hintParams = (RelativeLayout.LayoutParams)
                                mSeqNumHintLayout
                                        .getLayoutParams();
                        hintParams.width = (int) getResources().getDimension(R.dimen
                                .player_item_seq_num_layout_width);
                        hintParams.setMargins((int) getResources().getDimension(R.dimen
                                .player_seq_num_hint_margin_left), (int) getResources().getDimension(R.dimen
                                .player_seq_num_grid_margin_top), 0, 0);
                        mSeqNumHintLayout.setLayoutParams(hintParams);

                        RelativeLayout.LayoutParams seqNumParams = (RelativeLayout.LayoutParams)
                                mSeqNumHintText
                                        .getLayoutParams();

                        seqNumParams.width = (int) getResources().getDimension(R.dimen
                                .player_item_seq_num_layout_width);
                        mSeqNumHintText.setLayoutParams(seqNumParams);
                    }

                    // The hint shows the first label of the second page; with 14 episodes and 10
                    // columns, that is the label at index 10.
                    int gridCount = mSeqNumAdapter.getColumns();
                    if (subProgramList.size() > gridCount) {
                        mSeqNumHintLayout.setVisibility(View.VISIBLE);
                        mSeqNumHintText.setText(subProgramList.get(gridCount).getSeqNum());
                    }
                }


            }

        }
    }

    /**
     * Shows the related programs in one row (width = count × item width) through a new adapter
     * over the stored list. A null list keeps the previous one.
     */
    @Override
    public void reFreshProgramList(List<ProgramListInfo> programList) {
        if (programList != null) {
            programListInfos = programList;
            int itemWidth = (int) getResources().getDimension(R.dimen.detail_hot_item_layout_width);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(programList.size() * itemWidth,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            mHotGrid.setLayoutParams(params);
            mHotGrid.setNumColumns(programList.size());
            mHotVideoAdapter = new HotVideoAdapter();
            mHotGrid.setAdapter(mHotVideoAdapter);
        }
    }

    @Override
    public void refreshProgramByUrl(LibraryProgramInfo programInfo) {

    }

    @Override
    public void refreshQrCode(Bitmap qrCode) {

    }

    @Override
    public void setPresenter(ProgramContract.Presenter presenter) {
        mPresenter = presenter;
    }

    /**
     * Adapter of the related-program grid. Items are not looked up by id, and each view shows the
     * program name and loads its large image with Glide.
     */
    class HotVideoAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return programListInfos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Views are recycled, so the text and the image are set on every call.
            if (convertView == null) {
                convertView = LayoutInflater.from(VideoActivity.this).inflate(R.layout
                        .item_hot_grid, null);
            }

            TextView textView = (TextView) convertView.findViewById(R.id.video_title);
            ImageView image = (ImageView) convertView.findViewById(R.id.image);
            Glide.with(VideoActivity.this)
                    .load(programListInfos.get(position).getImgHBig())
                    .into(image);
            textView.setText(programListInfos.get(position).getName());
            return convertView;
        }
    }

    /**
     * Left-hand menu list: one row for the decoder choice, plus a stream row for live content.
     * setCurModel and setCurStream set the labels shown beside those rows.
     */
    class MenuListAdapter extends BaseAdapter {
        private String curModelTxt = "";
        private int curStreamIndex = 0;

        public void setCurModel(String model) {
            curModelTxt = model;
        }

        public void setCurStream(int streamIndex) {
            curStreamIndex = streamIndex;
        }

        @Override
        public int getCount() {
            // The row count depends on mChannelId at draw time, so the stream row appears only for
            // live content.
            return mChannelId > 0 ? 2 : 1;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(VideoActivity.this).inflate(R.layout
                        .item_menu_list, null);
            }
            TextView title = (TextView) convertView.findViewById(R.id.player_model_title);
            TextView curModel = (TextView) convertView.findViewById(R.id.player_cur_model);
            // Both side labels are hidden first, because a recycled view may still show the other
            // row's label.
            curModel.setVisibility(View.GONE);
            TextView curStream = (TextView) convertView.findViewById(R.id.player_cur_stream);
            curStream.setVisibility(View.GONE);
            if (position == 0) {
                title.setText("解码方式");
                curModel.setText(curModelTxt);
                curModel.setVisibility(View.VISIBLE);
            } else {
                title.setText("播放源");
                curStream.setText("源" + (curStreamIndex + 1));
                curStream.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Right-hand list showing modelList as it stands. Callers call notifyDataSetChanged after
     * changing the list.
     */
    class ModelAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return modelList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(VideoActivity.this).inflate(R.layout
                        .item_model_list, null);
            }
            TextView textView = (TextView) convertView.findViewById(R.id.player_model);
            textView.setText(modelList.get(position));
            return convertView;
        }
    }

    /**
     * Adapter of the episode or source grid. mColumns is only the page size used for paging, hints
     * and the choice of item layout; the grid's real column count is the item count, so all items
     * sit in one row.
     */
    class SeqNumAdapter extends BaseAdapter {
        private int mColumns = 0;

        public SeqNumAdapter(int columns) {
            mColumns = columns;

        }

        public int getColumns() {
            return mColumns;
        }

        @Override
        public int getCount() {
            // Episodes take precedence over sources; with neither, the grid is empty.
            return (null != subProgramList && subProgramList.size() > 0) ? subProgramList
                    .size() : ((null == mSourceInfoList || mSourceInfoList.size() <= 0) ? 0 :
                    mSourceInfoList.size());
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // mColumns is set only in the constructor, so the layout chosen here stays the
                // same for the adapter's lifetime and recycled views match it.
                if (mColumns == DEFAULT_SEQ_GRID_COLUMNS) {
                    convertView = LayoutInflater.from(VideoActivity.this).inflate(R.layout
                            .item_player_seqnum_grid, null);
                } else {
                    convertView = LayoutInflater.from(VideoActivity.this).inflate(R.layout
                            .item_player_seqnum_grid_big, null);
                }

            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.seq_hint_icon);
            TextView textView = (TextView) convertView.findViewById(R.id.spc_num);
            // Text size is reset on each call, because a recycled view may still carry the larger
            // now-playing size.
            textView.setTextSize(getResources().getDimension(R.dimen
                    .player_seq_num_text_size));
            try {
                if (null != subProgramList && subProgramList.size() > 0) {
                    String seqNum = subProgramList.get(position).getSeqNum();
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    long startTime = simpleDateFormat.parse(subProgramList.get(position)
                            .getBeginTime()).getTime() / 1000;
                    long endTime = simpleDateFormat.parse(subProgramList.get(position)
                            .getEndTime()).getTime() / 1000;
                    // A sequence number of 0 shows a play label. The entry whose window equals
                    // mStartTime and mEndTime is marked as playing, with an episode prefix on the
                    // 10-column layout only. The icon shows for episodes that have not begun.
                    if ("0".equals(seqNum)) {
                        textView.setText("播放");
                    } else if (startTime == mStartTime && endTime == mEndTime) {
                        if (mColumns == DEFAULT_SEQ_GRID_COLUMNS) {
                            textView.setText("正在播放 第" + seqNum + "集");
                        } else {
                            textView.setText("正在播放 " + seqNum);
                        }
                        textView.setTextSize(getResources().getDimension(R.dimen
                                .player_cur_seq_num_text_size));

                    } else {
                        textView.setText(seqNum);
                    }
                    if (System.currentTimeMillis() / 1000 > startTime) {
                        icon.setVisibility(View.GONE);
                    } else {
                        icon.setVisibility(View.VISIBLE);
                    }

                } else if (null != mSourceInfoList && mSourceInfoList.size() > 0) {
                    // Sources are matched to mPlayUrl by href and never show the icon.
                    String seqNum = mSourceInfoList.get(position).getDesc().replace(" ", "").replace("\n", "");
                    if (!TextUtils.isEmpty(mPlayUrl) && mPlayUrl.equals
                            (mSourceInfoList.get(position).getHref())) {
                        textView.setText("正在播放 " + seqNum);
                        textView.setTextSize(getResources().getDimension(R.dimen
                                .player_cur_seq_num_text_size));
                    } else {
                        textView.setText(seqNum);
                    }

                    icon.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            return convertView;
        }
    }

    /**
     * Tells the getLongUrl callback what to do with a resolved address: KEY_NULL plays it, and the
     * other value sends it to decoding and forwarding.
     */
    public enum Business {
        KEY_NULL,
        KEY_BAIDUYUNPAN
    }

}
