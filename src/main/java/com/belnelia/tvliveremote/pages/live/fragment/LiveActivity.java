/*
 * Plays live TV full-screen: it picks a channel from the launch intent, the viewing history or a
 * default channel, asks the presenter for a play URL, and feeds the returned source into the
 * IjkVideoView. A channel may have several streams, custom URLs first and presenter streams after
 * them. Timers rotate to another stream when preparing takes too long, buffering stalls or the
 * player reports an error, and streams already recorded as failed are skipped. Remote keys change
 * channel or open the channel list or settings dialog, whose fragments call back here. Every timer
 * runs on one Handler, so each task is cancelled before it is posted again.
 */
package com.belnelia.tvliveremote.pages.live.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.belnelia.BaseApplication;
import com.belnelia.UseCaseHandler;
import com.belnelia.UseCaseThreadPoolBGScheduler;
import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.SKTimeUtils;
import com.belnelia.statistics.ProxyEngine;
import com.belnelia.statistics.business.ChannelContent;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.mplayer.PlayerManager;
import com.belnelia.tvliveremote.pages.event.StreamEvent;
import com.belnelia.tvliveremote.pages.live.manager.LiveManager;
import com.belnelia.tvliveremote.pages.live.model.dto.ChannelInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.EpgInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.PlayUrlInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.ProgramInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.VideoTypeTwo;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgChannelProgramResponse;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgChannelsResponse;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgGroupsTwoResponse;
import com.belnelia.tvliveremote.pages.live.usecase.GetAreaCode;
import com.belnelia.tvliveremote.pages.live.usecase.GetIepgChannelProgram;
import com.belnelia.tvliveremote.pages.live.usecase.GetIepgChannels;
import com.belnelia.tvliveremote.pages.live.usecase.GetIepgGroups;
import com.belnelia.tvliveremote.pages.live.usecase.GetIepgPlayUrl;
import com.belnelia.tvliveremote.pages.live.usecase.GetIepgVersions;
import com.belnelia.tvliveremote.pages.live.usecase.LoadChannelData;
import com.belnelia.tvliveremote.pages.live.view.ijkplayer.media.IjkVideoView;
import com.belnelia.tvliveremote.pages.live.view.player.VideoInfoView;
import com.belnelia.tvliveremote.pages.live.view.player.VideoLoadingView;
import com.belnelia.tvliveremote.utils.StatisticsUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

public class LiveActivity extends AppCompatActivity implements LiveContract.View, IMediaPlayer.OnPreparedListener, IMediaPlayer.OnErrorListener,
        IMediaPlayer.OnInfoListener, IMediaPlayer.OnCompletionListener, IMediaPlayer.OnSeekCompleteListener,
        SettingsFragment.OnSettingsInteractionListener, OkListFragment.OnOkListInteractionListener {

    /**
     * Delays for the automatic stream switch, in seconds; each use multiplies by 1000. A new URL
     * request waits 8 s, a buffering stall waits 15 s, and a player error waits 1 s.
     */
    private static final int AUTOSWITCH_DELAY = 8;
    private static final int AUTOSWITCH__BUFFER_DELAY = 15;
    private static final int AUTOSWITCH_ERROR_DELAY = 1;
    private static final String EXTRA_CHANNEL_ID = "extra_channel_id";
    private static final String EXTRA_CHANNEL_CODE = "extra_channel_code";

    private LiveContract.Presenter mPresenter;

    @BindView(R.id.videoView)
    IjkVideoView mVideoView;

    @BindView(R.id.video_info)
    VideoInfoView mVideoInfoView;

    @BindView(R.id.loadingView)
    VideoLoadingView mVideoLoadingView;

    private ChannelInfo mChannelInfo = null;
    private ProgramInfo mProgramInfo = null;
    private int mGroupId = -1;
    private int mDefaultChannelId = -1;
    private int mDefaultGroupId = -1;
    private int mTimeShift;
    private String mPlayUrl;
    /**
     * Channel-specific URLs from the channel's play URL list; they take stream indices 0 to
     * mCustomStreamSize-1, ahead of the presenter's streams.
     */
    private List<PlayUrlInfo> mCustomUrls = null;
    private int mCustomStreamSize = 0;
    /**
     * Count of streams the presenter can serve for the current channel; getStreamSize adds the
     * custom count to it.
     */
    private int mStreamSize = 1;
    private int mStreamId;


    /**
     * Channel id mapped to the stream indices that raised a player error; getValidStreamId skips
     * these and clears the entry once every stream has failed.
     */
    private Map<Integer, Set<Integer>> mChannelStreamError = new HashMap<>();
    /**
     * Channel ids whose channel URLs were already delivered through refreshChannelPlayUrl;
     * updateChannelUrls does not request them again.
     */
    private List<Integer> mChannelStreamSuccess = new ArrayList<Integer>();

    /**
     * Created on the thread that builds the activity, so every posted runnable, including player
     * callbacks routed through refreshPlayUrl, runs on the UI thread.
     */
    private Handler mHandler = new Handler();


    private static final int PLAYER_TYPE_AI = 0;
    private static final int PLAYER_TYPE_HW = 1;
    private static final int PLAYER_TYPE_SW = 2;
    private int mDecodeType;
    /**
     * Set only after the native player libraries loaded without error; onDecodeInteraction refuses
     * to change decoders while it is false.
     */
    private boolean isSoftPlayerLoadOk = false;

    private final int MAX_RETRY_COUNT = 5;
    private int retryCount = 0;

    /**
     * Starts the channel held in finalChannelId/finalChannelCode. If the presenter cannot find the
     * channel yet, it retries every 5 s. retryCount goes 0, 1, 2, 3, 4, 5 on the first six failed
     * lookups, so the sixth one (about 25 s in) falls back to the default channel instead of
     * rescheduling.
     */
    private Runnable tryToPlayRunnable = new Runnable() {

        @Override
        public void run() {

            // The channel code is parsed as an int, so a non-numeric code throws here, before any
            // playback starts.
            mGroupId = mPresenter.getGroupIdByChannelId(Integer.parseInt(finalChannelCode));

            mChannelInfo = mPresenter.getCurrentChannel(finalChannelId);
            if (mChannelInfo != null) {
                ProxyEngine.getInstance().onSwitchTV(BaseApplication.getContext(), "" + mChannelInfo.getChannelID(), mChannelInfo.getChannelCode(), mChannelInfo.getChannelName(), 0);

                mVideoView.stopPlayback();

                // Each new channel starts from stream 0; getValidStreamId then moves past indices
                // that already failed.
                mStreamId = 0;

                getValidStreamId();
                getPlayUrl(mGroupId, mChannelInfo, mStreamId, mTimeShift);
                updateVideoInfo();

            } else {

                mVideoLoadingView.setText("正在初始化直播插件...");

                // Group loading is requested again while the groups have not arrived, since the
                // channel lookup above depends on them.
                if (!BaseApplication.isGroupsLoaded) {
                    mPresenter.getGroups();
                }

                if ((retryCount++) >= MAX_RETRY_COUNT) {

                    mPresenter.getGroups();

                    retryCount = 0;

                    mVideoLoadingView.setText("");

                    mDefaultChannelId = mPresenter.getDefaultChannelId();
                    mDefaultGroupId = mPresenter.getGroupIdByChannelId(mDefaultChannelId);

                    // The fallback plays the default channel by id, so custom URLs left over from
                    // the requested channel are cleared so they are not used for it.
                    mCustomUrls = null;
                    mCustomStreamSize = 0;
                    mStreamSize = LiveManager.getInstance().getStreamSizeByChannelId(mDefaultChannelId);

                    mVideoView.stopPlayback();
                    mStreamId = 0;
                    getValidStreamId();
                    getPlayUrl(mDefaultGroupId, mDefaultChannelId, mStreamId, mTimeShift);
                    updateVideoInfo();

                } else {
                    mHandler.postDelayed(this, 5 * 1000);
                }
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the display awake for as long as this window shows video.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.fragment_live_channel_list);
        ButterKnife.bind(this);
        // The activity handles the player callbacks itself; onPrepared, onInfo and onError drive
        // the stream-switch timer.
        mVideoView.setOnPreparedListener(this);
        mVideoView.setOnErrorListener(this);
        mVideoView.setOnInfoListener(this);
        mVideoView.setOnCompletionListener(this);

        initPlayerType();
        hideLoadding();

        setPresenter(new LivePresenter(
                new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance()),
                this,
                new LoadChannelData(),
                new GetAreaCode(),
                new GetIepgVersions(),
                new GetIepgGroups(),
                new GetIepgChannels(),
                new GetIepgChannelProgram(),
                new GetIepgPlayUrl()));
        // The presenter must be set before handleExtras runs, because handleExtras and
        // handleIntent call it directly.
        mPresenter.getAreaCode();

        handleExtras();

    }

    /**
     * Channel data may not be ready on first launch; loadData is then requested, and
     * onLoadData(true) posts handleIntent later.
     */
    private void handleExtras() {

        if (LiveManager.getInstance().isChannelOk()) {
            handleIntent();
        } else {
            mPresenter.loadData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        ProxyEngine.getInstance().onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        ProxyEngine.getInstance().onPause(this);
    }

    @Override
    public void finish() {
        super.finish();
        // Cancels any pending stream switch, channel retry or channel change so it cannot restart
        // playback after finishing.
        autoSwitchStream(-1);
        mHandler.removeCallbacks(tryToPlayRunnable);
        mHandler.removeCallbacks(mPlayNextRunnable);
        mVideoView.stopPlayback();
        mChannelStreamSuccess.clear();
    }

    /**
     * Loads the native player libraries at most once per activity instance, then chooses the
     * decoder. A ready soft player with loaded libraries gives PLAYER_TYPE_AI with player setting
     * 2; any other case gives PLAYER_TYPE_HW with setting 1.
     */
    private void initPlayerType() {

        boolean softReady = PlayerManager.getInstance().isSoftPlayerReady();
        if (softReady && !isSoftPlayerLoadOk) {

            try {
                IjkMediaPlayer.loadLibrariesOnce(null);
                IjkMediaPlayer.native_profileBegin("libijkplayer.so");
                isSoftPlayerLoadOk = true;
            } catch (Exception | UnsatisfiedLinkError e) {
                e.printStackTrace();
            }
        }
        // The flag is set only when the load succeeded; otherwise hardware decoding is used.
        if (softReady && isSoftPlayerLoadOk) {
            mDecodeType = PLAYER_TYPE_AI;
            mVideoView.getSettings().setPlayer(2);
        } else {
            //硬解
            mDecodeType = PLAYER_TYPE_HW;
            mVideoView.getSettings().setPlayer(1);
        }
    }

    /**
     * Handed from handleIntent to tryToPlayRunnable; handleIntent writes them just before posting
     * the runnable.
     */
    int finalChannelId;
    String finalChannelCode;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent lets handleIntent read the new extras rather than those from
        // the first launch.
        setIntent(intent);
        initPlayerType();
        handleExtras();
    }

    /**
     * Resolves what to play. A direct "url" extra is played as-is. Otherwise the channel comes
     * from the extras, then the history, then the default channel. Inside the else branch the
     * locals shadow the fields of the same name, and they are copied to the fields only once a
     * channel code is known.
     */
    private void handleIntent() {
        Intent i = getIntent();
        mPlayUrl = i.getStringExtra("url");

        if (!TextUtils.isEmpty(mPlayUrl)) {
            mVideoView.stopPlayback();
            refreshPlayUrl(mPlayUrl);
        } else {
            int finalChannelId = i.getIntExtra(EXTRA_CHANNEL_ID, -1);
            String finalChannelCode = i.getStringExtra(EXTRA_CHANNEL_CODE);

            if (TextUtils.isEmpty(finalChannelCode)) {
                EpgInfo history = mPresenter.getHistory();
                if (history == null) {
                    mDefaultChannelId = mPresenter.getDefaultChannelId();
                    mDefaultGroupId = mPresenter.getGroupIdByChannelId(mDefaultChannelId);
                    // The default channel id is looked up as a channel code; when no channel
                    // matches, the default is played by id right here and the code stays empty, so
                    // the posted retry below is skipped.
                    mChannelInfo = mPresenter.getIepgChannelIdByChannelCode("" + mDefaultChannelId);
                    if (mChannelInfo != null) {
                        finalChannelId = mChannelInfo.getChannelID();
                        finalChannelCode = mChannelInfo.getChannelCode();
                    } else {
                        mStreamSize = LiveManager.getInstance().getStreamSizeByChannelId(mDefaultChannelId);
                        mVideoView.stopPlayback();
                        mStreamId = 0;
                        getValidStreamId();
                        getPlayUrl(mDefaultGroupId, mDefaultChannelId, mStreamId, mTimeShift);
                        updateVideoInfo();
                    }
                } else {
                    finalChannelId = history.getChannelInfo().getChannelID();
                    finalChannelCode = history.getChannelInfo().getChannelCode();
                }
            }

            if (!TextUtils.isEmpty(finalChannelCode)) {
                updateCustomStreams(finalChannelId);
                // The stream count is keyed by the numeric channel code, not by the channel id.
                mStreamSize = LiveManager.getInstance().getStreamSizeByChannelId(Integer.parseInt(finalChannelCode));

                this.finalChannelId = finalChannelId;
                this.finalChannelCode = finalChannelCode;

                // Removing before posting keeps a single pending start, even when new intents
                // arrive quickly.
                mHandler.removeCallbacks(tryToPlayRunnable);
                mHandler.post(tryToPlayRunnable);
            }

            // Runs for every channel-based start, including the fallback; id -1 reports empty id
            // and name.
            report(finalChannelId);
        }
    }

    /**
     * Reloads the custom URL list for a channel; a null list leaves zero custom streams, so only
     * presenter streams are tried.
     */
    private void updateCustomStreams(int channelId) {
        ChannelInfo customChannelInfo = mPresenter.getCurrentChannel(channelId);
        if (customChannelInfo != null) {
            if (customChannelInfo.getPlayURLList() == null) {
                mCustomStreamSize = 0;
                mCustomUrls = null;
            } else {
                mCustomStreamSize = customChannelInfo.getPlayURLList().size();
                mCustomUrls = customChannelInfo.getPlayURLList();
            }

            // Runs only when the channel is found; otherwise the previous custom URLs stay in
            // place.
            updateChannelUrls(customChannelInfo);
        }
    }

    private void updateChannelUrls(ChannelInfo customChannelInfo) {
        // Channels whose custom types include "4" get their URLs from the presenter, fetched once
        // per channel; for any other channel the call with -1 does nothing, per
        // refreshChannelPlayUrl's check.
        if (customChannelInfo.getCustomTypes().contains("4")) {
            if (!mChannelStreamSuccess.contains(customChannelInfo.getChannelID())) {
                mPresenter.getChannelUrls(customChannelInfo.getChannelID());
            }
        } else {
            refreshChannelPlayUrl(-1);
        }
    }

    /**
     * Sends a "liveenter" event with the channel id and name both to the Umeng analytics agent and
     * to the app's own statistics reporter.
     */
    private void report(int finalChannelId) {
        String channelId = "";
        String channelName = "";
        if (finalChannelId != -1) {
            ChannelInfo channel = mPresenter.getCurrentChannel(finalChannelId);
            if (channel != null) {
                channelName = channel.getChannelName();
            }
            channelId = "" + finalChannelId;
        }
        Map<String, String> map_ekv = new HashMap<>();
        map_ekv.put("channelId", channelId);
        map_ekv.put("channelName", channelName);
        MobclickAgent.onEvent(BaseApplication.getContext(), "liveenter", map_ekv);

        ChannelContent rc = new ChannelContent();
        rc.setUserTag("liveenter");
        rc.setChannelId(channelId);
        rc.setChannelName(channelName);
        StatisticsUtil.reportCustom(rc);
    }

    @Override
    public void setPresenter(LiveContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onLoadData(boolean ready) {
        if (ready) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    handleIntent();
                }
            });
        }
    }

    @Override
    public void refreshGroups(GetIepgGroupsTwoResponse data) {
        // Requests channels for every group; a group id that does not parse as an int throws and
        // stops the loop, leaving later groups unrequested.
        if (data != null) {
            try {
                BaseApplication.isGroupsLoaded = true;
                List<VideoTypeTwo> videoTypes = data.getVideoTypeList();
                for (int i = 0; i < videoTypes.size(); i++) {
                    VideoTypeTwo videoTypeTwo = videoTypes.get(i);
                    int groupId = Integer.parseInt(videoTypeTwo.getVideoTypeId());
                    mPresenter.getChannels(groupId, false);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void refreshChannels(int groupId, GetIepgChannelsResponse data) {

    }

    @Override
    public void refreshChannelPrograms(int offset, GetIepgChannelProgramResponse data) {

    }

    @Override
    public void refreshPlayUrl(String playSource) {
        // Posted so the video view is touched only on the UI thread; a failure to start is logged,
        // not thrown.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    playSource(playSource);
                } catch (Exception e) {
                    LogUtil.e("LogUtil", e.getMessage());
                }
            }
        });
    }

    @Override
    public void refreshChannelPlayUrl(int channelId) {
        // -1 means no channel URLs were fetched, so there is nothing to reload or record.
        if (channelId != -1) {
            updateCustomStreams(channelId);
            mChannelStreamSuccess.add(channelId);
        }
    }


    /**
     * Time of the last back press, used for the press-again-to-exit check.
     */
    private long mExitTime = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key-down events are handled; key-up events and unlisted keys go to the default
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean eventHandle = false;
            switch (event.getKeyCode()) {
                case KeyEvent.KEYCODE_DPAD_UP:
                    eventHandle = handleUpDown(true);
                    break;
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    eventHandle = handleUpDown(false);
                    break;
                case KeyEvent.KEYCODE_DPAD_CENTER:
                case KeyEvent.KEYCODE_ENTER:
                    mVideoInfoView.setVisibility(View.GONE);
                    eventHandle = showOkList(true, true);
                    break;
                // With mExitTime at 0, the first press only stores now-2000 and is consumed. A
                // second press within 3 s is more than 2000 ms later, so it shows the toast and
                // stores now. A third press within 2 s of that falls through, stops playback and
                // lets the default back handling run.
                case KeyEvent.KEYCODE_BACK:

                    mVideoInfoView.setVisibility(View.GONE);

                    if ((System.currentTimeMillis() - mExitTime) > 5000) {
                        mExitTime = System.currentTimeMillis() - 2000;
                        return true;
                    } else if ((System.currentTimeMillis() - mExitTime) > 2000) {
                        Toast.makeText(BaseApplication.getContext(), "再按一次返回键退出播放", Toast.LENGTH_SHORT).show();
                        mExitTime = System.currentTimeMillis();
                        return true;
                    }

                    mVideoView.stopPlayback();
                    break;
                // Menu opens the settings dialog with the total stream count, the current stream
                // and the decoder type; the event still goes on to the default dispatch.
                case KeyEvent.KEYCODE_MENU:
                    mVideoInfoView.setVisibility(View.GONE);
                    showOkList(false, false);
                    SettingsFragment fragment = SettingsFragment.newInstance(getStreamSize(), mStreamId, mDecodeType);
                    fragment.show(getSupportFragmentManager(), "settings");
                    break;
            }
            if (eventHandle)
                return true;
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Up selects the next channel and down the previous one; the key is always consumed.
     */
    private boolean handleUpDown(boolean isUp) {
        if (isUp) {
            playNext();
        } else {
            playPrev();
        }
        return true;
    }

    /**
     * Debounces channel changes by 500 ms: rapid presses update the info overlay each time, but
     * only the last selected channel starts playing.
     */
    private void prepareToPlayNext() {
        mHandler.removeCallbacks(mPlayNextRunnable);
        mHandler.postDelayed(mPlayNextRunnable, 500);
    }

    private Runnable mPlayNextRunnable = new Runnable() {
        @Override
        public void run() {
            // Cancels any pending stream switch, which would otherwise fire for the old channel's
            // stream index.
            autoSwitchStream(-1);
            updateCustomStreams(mChannelInfo.getChannelID());
            mStreamId = 0;
            mGroupId = mPresenter.getGroupIdByChannelId(Integer.parseInt(mChannelInfo.getChannelCode()));
            mStreamSize = LiveManager.getInstance().getStreamSizeByChannelId(Integer.parseInt(mChannelInfo.getChannelCode()));
            mVideoView.stopPlayback();
            initPlayerType();
            getValidStreamId();
            // Channel changes by key start without time shift; mTimeShift itself is left
            // unchanged.
            getPlayUrl(mGroupId, mChannelInfo, mStreamId, 0);
            showLoadding();
            updateVideoInfo();
            ProxyEngine.getInstance().onSwitchTV(BaseApplication.getContext(), "" + mChannelInfo.getChannelID(), mChannelInfo.getChannelCode(), mChannelInfo.getChannelName(), 0);
        }
    };

    /**
     * Moves mChannelInfo to the previous channel in its group, falling back to a group id from the
     * presenter when the channel carries none; a null channel or lookup error is logged and
     * ignored, and the key still counts as handled.
     */
    private boolean playPrev() {
        try {
            int id = mChannelInfo.getChannelID();
            String groupId = mChannelInfo.getGroupID();
            if (TextUtils.isEmpty(groupId)) {
                groupId = "" + mPresenter.getIepgGroupIdByChannelId(id);
            }
            ChannelInfo prevChannel = mPresenter.getPrevChannel(id, "" + groupId);
            if (prevChannel != null) {
                mChannelInfo = prevChannel;
                updateVideoInfo();
                prepareToPlayNext();
            } else {
                LogUtil.e("LogUtil", "playPrev prevChannel is null");
            }
        } catch (Exception e) {
            LogUtil.e("LogUtil", "playPrev " + e.getMessage());
        }
        return true;
    }


    private boolean playNext() {
        try {
            int id = mChannelInfo.getChannelID();
            String groupId = mChannelInfo.getGroupID();
            if (TextUtils.isEmpty(groupId)) {
                groupId = "" + mPresenter.getIepgGroupIdByChannelId(id);
            }
            ChannelInfo nextChannel = mPresenter.getNextChannel(id, groupId);
            if (nextChannel != null) {
                mChannelInfo = nextChannel;
                updateVideoInfo();
                prepareToPlayNext();
            } else {
                LogUtil.e("LogUtil", "playNext nextChannel is null");
            }
        } catch (Exception e) {
            LogUtil.e("LogUtil", "playNext " + e.getMessage());
        }
        return true;
    }

    /**
     * Opens the channel list for the current channel; the LivePresenter is built with the fragment
     * as its view and no reference is kept here. With show false, or no channel, it does nothing
     * and returns false.
     */
    private boolean showOkList(boolean show, boolean isDelay) {
        if (show && mChannelInfo != null) {
            OkListFragment okFragment = OkListFragment.newInstance(mChannelInfo.getChannelID(), mChannelInfo.getGroupID());
            new LivePresenter(
                    new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance()),
                    okFragment,
                    new LoadChannelData(),
                    new GetAreaCode(),
                    new GetIepgVersions(),
                    new GetIepgGroups(),
                    new GetIepgChannels(),
                    new GetIepgChannelProgram(),
                    new GetIepgPlayUrl());
            okFragment.show(getSupportFragmentManager(), "ok list");
            return true;
        }
        return false;
    }

    /**
     * Shows the channel number and name with current and next program names for 4 s. The names are
     * filled only when both programs are known; otherwise the placeholder text stays. When no
     * current program exists, today's schedule is requested.
     */
    private void updateVideoInfo() {
        showOkList(false, false);
        String currentProgramName = "暂无节目单信息";
        String nextProgramName = "暂无节目单信息";
        if (mChannelInfo != null) {
            int id = mChannelInfo.getChannelID();
            String channelName = mChannelInfo.getChannelName();

            ProgramInfo currentProgram = mPresenter.getCurrentProgram(id);
            if (currentProgram != null) {
                ProgramInfo nextProgram = mPresenter.getNextProgram(id, currentProgram);
                if (nextProgram != null) {
                    currentProgramName = currentProgram.getEventName();
                    nextProgramName = nextProgram.getEventName();
                }
            } else {
                mPresenter.getChannelPrograms(-1, id, SKTimeUtils.getCurrentDateDayBegin(), SKTimeUtils.getCurrentDateDayEnd());
            }

            mVideoInfoView.setChannelName(id + " " + channelName);
            mVideoInfoView.setCurrentProgram(currentProgramName);
            mVideoInfoView.setNextProgram(nextProgramName);
            mVideoInfoView.setVisibility(View.VISIBLE);

            mHandler.removeCallbacks(mHideVideoInfo);
            mHandler.postDelayed(mHideVideoInfo, 4 * 1000);
        }
    }

    private Runnable mHideVideoInfo = new Runnable() {
        @Override
        public void run() {
            showVideoInfo(false);
        }
    };

    private void showVideoInfo(boolean show) {
        if (show) {
            mVideoInfoView.setVisibility(View.VISIBLE);
        } else {
            mVideoInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * Saves the channel to history; playSource posts it 5 s after each start, so channels skipped
     * sooner are not recorded.
     */
    private Runnable mRecordRunnable = new Runnable() {
        @Override
        public void run() {
            if (mGroupId != -1 && mChannelInfo != null) {
                EpgInfo epgInfo = new EpgInfo();
                epgInfo.setChannelInfo(mChannelInfo);
                mPresenter.updateHistory(epgInfo);
            }
        }
    };

    /**
     * Saves the channel as a favourite once it has played for 2 minutes without another source
     * being started.
     */
    private Runnable mFavouriteRunnable = new Runnable() {
        @Override
        public void run() {
            if (mGroupId != -1 && mChannelInfo != null) {
                EpgInfo epgInfo = new EpgInfo();
                epgInfo.setChannelInfo(mChannelInfo);
                mPresenter.updateFavourite(epgInfo);
            }
        }
    };

    /**
     * Rotates to the next stream. With 3 streams, index 0 becomes (0 % 3) + 1 = 1, index 1 becomes
     * 2, and index 2 (>= 3-1) wraps to 0. getValidStreamId then skips indices that failed before.
     */
    private Runnable mAutoSwitchStream = new Runnable() {
        @Override
        public void run() {
            try {
                if (mStreamId >= getStreamSize() - 1) {
                    mStreamId = 0;
                } else {
                    mStreamId = ((mStreamId) % getStreamSize()) + 1;
                }
                getValidStreamId();

                // Progress text and the stream event are sent only when there is more than one
                // stream to choose from.
                if (getStreamSize() > 1) {
                    updateLoaddingText("正在尝试播放源 " + (mStreamId + 1));
                    EventBus.getDefault().post(new StreamEvent(mStreamId, getStreamSize()));
                }

                mVideoView.stopPlayback();
                getPlayUrl(mGroupId, mChannelInfo, mStreamId, mTimeShift);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };


    /**
     * Starts the given source and re-arms the history and favourite timers; an empty source, or no
     * bound video view, is ignored.
     */
    public void playSource(String playSource) {
        if (!TextUtils.isEmpty(playSource) && mVideoView != null) {
            mVideoView.setVideoPath(playSource);
            mVideoView.start();

            mHandler.removeCallbacks(mRecordRunnable);
            mHandler.postDelayed(mRecordRunnable, 5 * 1000);
            mHandler.removeCallbacks(mFavouriteRunnable);
            mHandler.postDelayed(mFavouriteRunnable, 2 * 60 * 1000);
        }
    }

    @Override
    public void onPrepared(IMediaPlayer mp) {
        LogUtil.e("LogUtil", "onPrepared");
        // Playback is ready, so the pending stream-switch timeout is cancelled.
        autoSwitchStream(-1);
    }

    @Override
    public void onCompletion(IMediaPlayer mp) {
        LogUtil.e("LogUtil", "onCompletion");
    }

    @Override
    public void onSeekComplete(IMediaPlayer mp) {
        LogUtil.e("LogUtil", "onSeekComplete");
    }

    @Override
    public boolean onError(IMediaPlayer mp, int what, int extra) {
        LogUtil.e("LogUtil", "onError " + what);

        // Failures are recorded only when the presenter has more than one stream, so a
        // single-stream channel keeps retrying stream 0.
        if (mChannelInfo != null && mStreamSize > 1) {
            int channeId = mChannelInfo.getChannelID();
            Set<Integer> errorSets = mChannelStreamError.get(channeId);
            if (errorSets == null) {
                errorSets = new HashSet<Integer>();
            }
            errorSets.add(mStreamId);
            mChannelStreamError.put(channeId, errorSets);
        }

        // Switches stream 1 s after an error; returning false leaves the error to the player's
        // default handling.
        autoSwitchStream(AUTOSWITCH_ERROR_DELAY * 1000);

        return false;
    }

    /**
     * Moves mStreamId off failed streams for the current channel. With 3 streams, failures {0,1}
     * and index 0, it steps to 1 and then 2. When all 3 have failed, it resets to 0 and clears the
     * record so every stream is tried again. A channel with no recorded failures throws inside the
     * try and keeps its index.
     */
    private void getValidStreamId() {
        try {
            int channelId = mChannelInfo.getChannelID();
            Set<Integer> errorStreams = mChannelStreamError.get(channelId);
            if (errorStreams.size() == getStreamSize()) {
                mStreamId = 0;
                mChannelStreamError.remove(channelId);
            } else {
                while (errorStreams.contains(mStreamId)) {
                    mStreamId++;
                    if (mStreamId >= getStreamSize()) {
                        mStreamId = 0;
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * -1 only cancels the pending switch; any other value re-arms it, so only the latest delay
     * applies.
     */
    private void autoSwitchStream(long delay) {
        mHandler.removeCallbacks(mAutoSwitchStream);
        if (delay != -1) {
            mHandler.postDelayed(mAutoSwitchStream, delay);
        }
    }

    /**
     * Total stream count: custom URLs first, then presenter streams.
     */
    private int getStreamSize() {
        return mStreamSize + mCustomStreamSize;
    }

    @Override
    public boolean onInfo(IMediaPlayer mp, int what, int extra) {
        switch (what) {
            case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                showLoadding();
                autoSwitchStream(AUTOSWITCH__BUFFER_DELAY * 1000);
                break;
            case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                hideLoadding();
                autoSwitchStream(-1);
                break;
            // Handled like the end of buffering: the switch timer is cancelled and the loading
            // view hidden.
            case 10002:
                autoSwitchStream(-1);
                hideLoadding();
                break;
        }
        return false;
    }

    /**
     * Called with a stream chosen in settings; it bypasses getValidStreamId, so a stream that
     * failed before can still be played on request.
     */
    @Override
    public void onStreamInteraction(int id) {
        try {
            mStreamId = id;
            mVideoView.stopPlayback();
            getPlayUrl(mGroupId, mChannelInfo, mStreamId, mTimeShift);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Plays by channel code when a channel is known, otherwise by the default channel id; with
     * neither, nothing is requested.
     */
    private void getPlayUrl(int mGroupId, ChannelInfo mChannelInfo, int mStreamId, int mTimeShift) {
        if (mChannelInfo != null) {
            getPlayUrl(mGroupId, Integer.parseInt(mChannelInfo.getChannelCode()), mStreamId, mTimeShift);
        } else if (mDefaultChannelId != -1) {
            getPlayUrl(mDefaultGroupId, mDefaultChannelId, mStreamId, mTimeShift);
        }
    }

    /**
     * Every request shows the loading view after a delay and arms the 8 s switch, which onPrepared
     * cancels. With 2 custom URLs and 3 presenter streams, index 1 plays custom URL 1, and index 3
     * asks the presenter for stream 1. The subtraction changes only the parameter, not the field.
     */
    private void getPlayUrl(int mGroupId, int channelCode, int mStreamId, int mTimeShift) {
        showLoadding();

        autoSwitchStream(AUTOSWITCH_DELAY * 1000);

        if (mCustomStreamSize > 0 && mCustomUrls != null) {
            if (mStreamId < mCustomStreamSize) {
                String url = mCustomUrls.get(mStreamId).getPlayURL();
                LogUtil.e("LogUtil", "getPlayUrl " + url);
                refreshPlayUrl(url);
                return;
            } else {
                mStreamId = mStreamId - mCustomStreamSize;
            }
        }

        mPresenter.getPlayUrl(mGroupId, channelCode, mStreamId, mTimeShift);
    }

    /**
     * Changes the decoder from settings and restarts the current stream. Types map to player
     * settings AI to 2, HW to 1 and SW to 3; the change is refused unless the native libraries
     * loaded.
     */
    @Override
    public void onDecodeInteraction(int type) {
        try {
            if (!isSoftPlayerLoadOk) {
                LogUtil.e("LogUtil", "so库加载失败");
            } else {

                int playerType = 0;
                mDecodeType = type;

                switch (mDecodeType) {
                    case PLAYER_TYPE_AI:
                        playerType = 2;
                        break;
                    case PLAYER_TYPE_HW:
                        playerType = 1;
                        break;
                    case PLAYER_TYPE_SW:
                        playerType = 3;
                        break;
                }

                mVideoView.getSettings().setPlayer(playerType);
                mVideoView.stopPlayback();
                getPlayUrl(mGroupId, mChannelInfo, mStreamId, mTimeShift);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Switches to a channel picked in the list: stream state, time shift and decoder are reset,
     * failed streams are skipped, and the switch is reported to the proxy engine. Any exception,
     * such as a non-numeric code, leaves the previous channel playing.
     */
    @Override
    public void onChannel(ChannelInfo info) {
        try {
            autoSwitchStream(-1);
            updateCustomStreams(info.getChannelID());
            int channelCode = Integer.parseInt(info.getChannelCode());
            mGroupId = mPresenter.getGroupIdByChannelId(channelCode);
            mChannelInfo = info;
            mStreamSize = LiveManager.getInstance().getStreamSizeByChannelId(channelCode);
            mTimeShift = 0;
            mStreamId = 0;
            initPlayerType();
            mVideoView.stopPlayback();
            getValidStreamId();
            getPlayUrl(mGroupId, channelCode, mStreamId, mTimeShift);
            updateVideoInfo();
            ProxyEngine.getInstance().onSwitchTV(BaseApplication.getContext(), "" + mChannelInfo.getChannelID(), mChannelInfo.getChannelCode(), mChannelInfo.getChannelName(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onProgram(ProgramInfo info) {

    }

    /**
     * The loading view appears only after 2 s, so sources that start quickly never flash it;
     * hideLoadding cancels the pending show.
     */
    private void showLoadding() {
        mHandler.removeCallbacks(mShowLoaddingView);
        mHandler.postDelayed(mShowLoaddingView, 2 * 1000);
    }

    private Runnable mShowLoaddingView = new Runnable() {
        @Override
        public void run() {
            mVideoLoadingView.setVisibility(View.VISIBLE);
        }
    };

    private void hideLoadding() {
        mHandler.removeCallbacks(mShowLoaddingView);
        mVideoLoadingView.setVisibility(View.GONE);

        updateLoaddingText("");
    }

    /**
     * Posted rather than set directly, so a text queued earlier on the handler cannot overwrite
     * it.
     */
    private void updateLoaddingText(final String text) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mVideoLoadingView.setText(text);
            }
        });
    }
}
