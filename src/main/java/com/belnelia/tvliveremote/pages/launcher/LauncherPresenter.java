/*
 * Drives the launcher screen by running use cases through a UseCaseHandler and handing each result
 * to the view. Results reach the view only through mHandler, so callbacks never touch mView on the
 * thread they run on. Marquee checks run on a separate launcher-thread. The presenter keeps state
 * between calls: a self-rescheduling link-code refresh, the last marquee data, a cache of server
 * channel history, paging counters for other users' libraries, and the static myLibrary set. The
 * view must be passed in, because the constructor registers this presenter with it through
 * setPresenter.
 */
package com.belnelia.tvliveremote.pages.launcher;

import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.belnelia.BaseApplication;
import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.UseCaseThreadPoolBGScheduler;
import com.belnelia.base.util.DateUtil;
import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.PackageUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.nmagent.bean.nms.request.MarqueesInfo;
import com.belnelia.nmagent.bean.nms.response.MarqueesInfo0;
import com.belnelia.nmagent.util.DeviceUtil;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.launcher.model.response.GetChannelHistoryResponse;
import com.belnelia.tvliveremote.pages.launcher.usecase.GetChannel;
import com.belnelia.tvliveremote.pages.launcher.usecase.GetChannelHistory;
import com.belnelia.tvliveremote.pages.launcher.usecase.GetNearbyLibrary;
import com.belnelia.tvliveremote.pages.launcher.usecase.GetPrivateLibrary;
import com.belnelia.tvliveremote.pages.launcher.usecase.GetRecommendBit;
import com.belnelia.tvliveremote.pages.live.model.dto.ChannelInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.EpgInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.PosterInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.VersionInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.VideoTypeTwo;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgChannelsResponse;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgGroupsTwoResponse;
import com.belnelia.tvliveremote.pages.live.usecase.GetAreaCode;
import com.belnelia.tvliveremote.pages.live.usecase.GetIepgChannels;
import com.belnelia.tvliveremote.pages.live.usecase.GetIepgGroups;
import com.belnelia.tvliveremote.pages.live.usecase.GetIepgVersions;
import com.belnelia.tvliveremote.pages.live.usecase.LoadChannelData;
import com.belnelia.tvliveremote.pages.portal.model.LibraryVideoInfo;
import com.belnelia.tvliveremote.pages.portal.model.UserLibraryInfo;
import com.belnelia.tvliveremote.pages.portal.model.VideoInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetDeviceInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetLinkcode;
import com.belnelia.tvliveremote.pages.portal.usecase.GetMarquees;
import com.belnelia.tvliveremote.pages.portal.usecase.GetQrcode;
import com.belnelia.tvliveremote.pages.portal.usecase.GetVideoList;
import com.belnelia.tvliveremote.pages.provider.EpgProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LauncherPresenter implements LauncherContract.Presenter {

    /**
     * Smallest link-code refresh delay, in seconds; shorter server expiry times are raised to this
     * value.
     */
    private static final int LINKCODEEXPTIME = 60;

    /**
     * Static and created without a looper argument, so it is bound to the looper of the thread
     * that first initializes this class; every view update is posted through it.
     */
    private static Handler mHandler = new Handler();

    private static HandlerThread sHandlerThread;

    private static Handler sHandler;

    static {
        // Started once per process when the class loads. Nothing in this class stops it, so
        // marqueeRunnable can keep rescheduling on it across presenter instances.
        sHandlerThread = new HandlerThread("launcher-thread");
        sHandlerThread.start();
        sHandler = new Handler(sHandlerThread.getLooper());
    }

    /**
     * Holds the detail API strings of this device's own library. It is cleared and rebuilt on each
     * successful private-library response, so a null or empty result leaves it empty.
     */
    public static Set<String> myLibrary = new HashSet<>();

    private final UseCaseHandler mUseCaseHandler;

    private final LauncherContract.View mView;

    private final GetDeviceInfo mGetDeviceInfo;

    private final GetLinkcode mGetLinkcode;

    private final GetChannel mGetChannel;

    private final GetVideoList mGetAdPoster;

    private final GetMarquees mGetMarquees;

    private final GetAreaCode mGetAreaCode;

    private final GetChannelHistory mGetChannelHistory;

    private final GetRecommendBit mGetRecommendBit;

    private final GetPrivateLibrary mGetPrivateLibrary;

    private final GetNearbyLibrary mGetNearbyLibrary;

    private final GetQrcode mGetQrcode;

    /**
     * Unlike the use cases above, the EPG use cases are created here rather than passed to the
     * constructor.
     */
    private final GetIepgVersions mGetIepgVersions = new GetIepgVersions();

    private final GetIepgGroups mGetIepgGroups = new GetIepgGroups();

    private final GetIepgChannels mGetIepgChannels = new GetIepgChannels();


    private final LoadChannelData mLoadChannelData = new LoadChannelData();

    /**
     * Server history already filtered against the local entries it was shown with. It is reused by
     * later getChannelHistory calls to fill the list without a request.
     */
    private List<ChannelInfo> serverHistoryChannelList;

    /**
     * Next page of other users' libraries to request; it starts at 1.
     */
    private int curOtherUserPage = 1;

    /**
     * Total page count reported by the server; MAX_VALUE means no limit is known until the first
     * response arrives.
     */
    private int otherUserPageCount = Integer.MAX_VALUE;

    /**
     * Time of the last library request in ms, used to drop calls made within 2000 ms of it.
     */
    private long lastLibraryRequestTime = 0;

    public LauncherPresenter(@NonNull UseCaseHandler useCaseHandler, @NonNull LauncherContract.View view,
                             @NonNull GetDeviceInfo getDeviceInfo, @NonNull GetLinkcode getLinkcode,
                             @NonNull GetChannel getChannel, @NonNull GetVideoList getAdPoster,
                             @NonNull GetMarquees getMarquees, @NonNull GetAreaCode getAreaCode,
                             @NonNull GetChannelHistory getChannelHistory, @NonNull GetRecommendBit getRecommenBit,
                             @NonNull GetPrivateLibrary getPrivateLibrary, @NonNull GetNearbyLibrary getNearbyLibrary,
                             @NonNull GetQrcode getQrcode) {
        mUseCaseHandler = useCaseHandler;
        mView = view;
        mGetDeviceInfo = getDeviceInfo;
        mGetLinkcode = getLinkcode;
        mGetChannel = getChannel;
        mGetAdPoster = getAdPoster;
        mGetMarquees = getMarquees;
        mGetAreaCode = getAreaCode;
        mGetChannelHistory = getChannelHistory;
        mGetRecommendBit = getRecommenBit;
        mGetPrivateLibrary = getPrivateLibrary;
        mGetNearbyLibrary = getNearbyLibrary;
        mGetQrcode = getQrcode;
        // Registration happens last, after all fields are set, so the view never sees a half-built
        // presenter.
        mView.setPresenter(this);
    }

    /**
     * Does nothing; each block of launcher data is loaded when the view calls the matching method.
     */
    @Override
    public void start() {
    }

    @Override
    public void getDeviceInfo() {
        // Failures are ignored, so the view keeps its previous device info.
        mUseCaseHandler.execute(mGetDeviceInfo, new GetDeviceInfo.RequestValues(), new UseCaseDefaultCallback<GetDeviceInfo
                .ResponseValue>() {
            @Override
            public void onSuccess(final GetDeviceInfo.ResponseValue response) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.refreshDeviceInfo(response.getDeviceInfo());
                    }
                });
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * 延时刷新连接码
     */
    private void refreshLinkcode(int delayed) {
        // Removing the pending runnable first keeps at most one refresh queued. The delay is in
        // seconds, so 60 becomes 60000 ms.
        mHandler.removeCallbacks(linkCode);
        mHandler.postDelayed(linkCode, delayed * 1000);
    }

    /**
     * Kept as a single field so removeCallbacks can find and cancel the exact instance that was
     * posted.
     */
    private Runnable linkCode = new Runnable() {
        @Override
        public void run() {
            getLinkcode();
        }
    };

    @Override
    public void getLinkcode() {
        // Starts a loop that never ends on its own: both success and failure schedule the next
        // getLinkcode through refreshLinkcode.
        mUseCaseHandler.execute(mGetLinkcode, new GetLinkcode.RequestValues(), new UseCaseDefaultCallback<GetLinkcode
                .ResponseValue>() {

            @Override
            public void onSuccess(final GetLinkcode.ResponseValue response) {
                final LinkCodeInfo linkCodeInfo = response.getLinkCodeInfo();
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.refreshLinkcode(linkCodeInfo);
                    }
                });
                // The verify code is written to preferences only when it differs from the stored
                // one, which avoids a write each time the same code comes back.
                if (!SPUtil.getString("mes_linkcode", "").equals(linkCodeInfo.getVerifyCode())) {
                    SPUtil.putString("mes_linkcode", linkCodeInfo.getVerifyCode());
                }
                // Example: an expiry time of 30 becomes 60, so the refresh fires after 60 s; an
                // expiry time of 300 stays 300.
                int delayed = linkCodeInfo.getExptime();
                if (delayed < LINKCODEEXPTIME) {
                    delayed = LINKCODEEXPTIME;
                }
                refreshLinkcode(delayed);
            }

            @Override
            public void onError(Exception e) {
                // On failure the request is retried after the 60 s floor, so the code keeps
                // refreshing after network errors.
                refreshLinkcode(LINKCODEEXPTIME);
            }
        });
    }

    @Override
    public void getHotChannel() {
        GetChannel.RequestValues requestValues = new GetChannel.RequestValues();
        // The hot-channel list is always requested with the fixed video type 10090.
        requestValues.setVideoType(10090);
        mUseCaseHandler.execute(mGetChannel, requestValues, new UseCaseDefaultCallback<GetChannel.ResponseValue>() {
            @Override
            public void onSuccess(final GetChannel.ResponseValue response) {
                super.onSuccess(response);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.refreshHotChannel(response.getResponse());
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                super.onError(e);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Posting null on failure lets the view clear or hide the hot-channel
                        // area.
                        mView.refreshHotChannel(null);
                    }
                });
            }
        });
    }

    /**
     * Nine key codes that must be pressed in this exact order.
     */
    private int[] backDoorKey = {21, 19, 22, 21, 19, 22, 21, 19, 22};

    private int keyIndex = 0;

    @Override
    public boolean isBackDoorKey(int keyCode) {
        boolean isCloseBackDoorApk = false;
        if (keyCode == backDoorKey[keyIndex]) {
            keyIndex++;
            if (keyIndex == backDoorKey.length) {
                isCloseBackDoorApk = true;
                keyIndex = 0;
            }
        } else {
            keyIndex = 0;
        }
        return isCloseBackDoorApk;
    }

    @Override
    public void getAdPoster() {
        // Poster list 631 is requested. On success only the first item's resource type is checked.
        mUseCaseHandler.execute(mGetAdPoster, new GetVideoList.RequestValues(631), new UseCaseDefaultCallback<GetVideoList
                .ResponseValue>() {

            @Override
            public void onSuccess(final GetVideoList.ResponseValue response) {
                final List<VideoInfo> videoInfoList = response.getVideoListInfo().getResultObject();
                // The view is updated only when the first item exists and has resource type 30.
                // Otherwise nothing is posted and the view keeps its current posters.
                if (videoInfoList != null && videoInfoList.size() > 0 && videoInfoList.get(0) != null) {
                    if (videoInfoList.get(0).getResourceType() == 30) {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.refreshAdPoster(videoInfoList);
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Null tells the view that loading failed.
                        mView.refreshAdPoster(null);
                    }
                });
            }
        });
    }

    @Override
    public void getMarquees() {
        // The request carries the app version name, type "0", the app key and the marquee version
        // held so far.
        MarqueesInfo info = new MarqueesInfo();
        info.setVersion(PackageUtil.getVersionName());
        info.setType("0");
        info.setAppkey(PackageUtil.getAppkey());
        // Before any marquee data has arrived the version sent is 0. The + "" turns the number
        // into the string the request expects.
        info.setMarqueeVersion((marqueesInfo0 == null ? 0 : marqueesInfo0.getMarqueeVersion()) + "");
        mUseCaseHandler.execute(mGetMarquees, new GetMarquees.RequestValues(info), new UseCaseDefaultCallback<GetMarquees
                .ResponseValue>() {

            @Override
            public void onSuccess(final GetMarquees.ResponseValue response) {
                // Runs on the use-case callback thread; handleMarquees only stores the data and
                // hands the checking to launcher-thread.
                handleMarquees(response.getInfo());
            }

            @Override
            public void onError(Exception e) {
                // On failure nothing is rescheduled here; a marquee loop that is already running
                // continues with the data it has.
                super.onError(e);
            }
        });
    }

    /**
     * Latest non-empty marquee data. An empty or null response does not replace it, so old
     * marquees keep showing.
     */
    private MarqueesInfo0 marqueesInfo0;

    /**
     * Runs on launcher-thread. It picks the first type-0 marquee whose date range contains today
     * and whose valid-time window contains now, and that has a "font" entry. It shows that entry
     * and runs again after the delay computed for the window's end; if nothing matches, it clears
     * the view and checks again in 60 s.
     */
    private Runnable marqueeRunnable = new Runnable() {

        private static final long INTERVAL_CHECK = 60 * 1000;

        private static final String TATE_FORMAT = "yyyy-MM-dd";

        private static final String TIME_FORMAT = "HH:mm:ss";

        // Carries the delay for the next run. It is set only after a time window matches, and read
        // only on the "font" branch.
        private long interval = INTERVAL_CHECK;

        @Override
        public void run() {
            try {
                // With no data, nothing is posted or rescheduled, and the loop stays idle until
                // handleMarquees posts it again.
                if (marqueesInfo0 != null) {
                    List<MarqueesInfo0.MarqueeListBean> marqueeList = marqueesInfo0.getMarqueeList();
                    for (final MarqueesInfo0.MarqueeListBean marquee : marqueeList) {
                        if (marquee.getType() == 0) {
                            String startDate = marquee.getStartDate();
                            String endDate = marquee.getEndDate();
                            if (DateUtil.isBelong(TATE_FORMAT, startDate, endDate)) {
                                List<MarqueesInfo0.MarqueeListBean.ValidTimeBean> validTime = marquee.getValidTime();
                                for (MarqueesInfo0.MarqueeListBean.ValidTimeBean validTimeBean : validTime) {
                                    String start = validTimeBean.getStart();
                                    String end = validTimeBean.getEnd();
                                    if (DateUtil.isBelong(TIME_FORMAT, start, end)) {
                                        // The value DateUtil.getDuration returns for the window's
                                        // end becomes the delay before the next check.
                                        this.interval = DateUtil.getDuration(TIME_FORMAT, end);
                                        List<MarqueesInfo0.MarqueeListBean.InfoListBean> infoList = marquee.getInfoList();
                                        for (final MarqueesInfo0.MarqueeListBean.InfoListBean infoListBean : infoList) {
                                            if ("font".equals(infoListBean.getType())) {
                                                mHandler.post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mView.refreshMarquees(marquee, infoListBean.getFont());
                                                    }
                                                });
                                                // Only one marquee is shown at a time. Any pending
                                                // run is replaced, and return stops the search at
                                                // the first match.
                                                sHandler.removeCallbacks(marqueeRunnable);
                                                sHandler.postDelayed(marqueeRunnable, interval);
                                                return;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    // No active marquee matched: both arguments are null so the view can hide the
                    // marquee, and the check repeats every INTERVAL_CHECK (60000 ms).
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mView.refreshMarquees(null, null);
                        }
                    });
                    sHandler.removeCallbacks(marqueeRunnable);
                    sHandler.postDelayed(marqueeRunnable, INTERVAL_CHECK);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void getAreaCode() {
        // The request values are null. On success the city code is stored under "area_code";
        // failures leave the stored value unchanged.
        mUseCaseHandler.execute(mGetAreaCode, null, new UseCaseDefaultCallback<GetAreaCode.ResponseValue>() {
            @Override
            public void onSuccess(GetAreaCode.ResponseValue response) {
                SPUtil.putString("area_code", response.getResponse().getRegion().getCityCode());
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    @Override
    public void getChannelHistory() {
        // Local favourites without a usable poster are removed before the first three are taken.
        List<EpgInfo> epgInfoList = EpgProvider.getInstance().getFavourites();
        epgInfoList = filterEmptyLogo(epgInfoList);
        LogUtil.d("lihua", "cache history:" + (epgInfoList == null ? "null" : epgInfoList.size()));
        final List<ChannelInfo> channelHistory = new ArrayList<>();
        // At most three local entries are used; a null list counts as zero.
        int size = Math.min(epgInfoList == null ? 0 : epgInfoList.size(), 3);
        for (int i = 0; i < size; i++) {
            EpgInfo epgInfo = epgInfoList.get(i);
            if (epgInfo != null) {
                channelHistory.add(epgInfo.getChannelInfo());
            }
        }
        // Fewer than three local channels means the list is topped up, first from the cached
        // server list and then from a request.
        if (channelHistory.size() < 3) {
            //从服务器获取数据
            if (serverHistoryChannelList != null && !serverHistoryChannelList.isEmpty()) {
                // The cache is filtered so that no channel ID already in the local list appears
                // twice; the field is replaced with the filtered copy.
                serverHistoryChannelList = filterDuplicate(channelHistory, serverHistoryChannelList);
                channelHistory.addAll(serverHistoryChannelList);
            }
            // The whole filtered cache is appended, so this list can hold more than three entries.
            // For example, 1 local and 5 cached channels gives 6.
            if (channelHistory.size() >= 3) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        mView.refreshChannelHistory(channelHistory, true);
                    }
                });
            } else {
                // A partial list is shown at once, and the server request below can add more
                // entries later.
                if (!channelHistory.isEmpty()) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mView.refreshChannelHistory(channelHistory, true);
                        }
                    });
                }
                // History is requested for group 630.
                mUseCaseHandler.execute(mGetChannelHistory, new GetChannelHistory.RequestValues(630),
                        new UseCaseDefaultCallback<GetChannelHistory.ResponseValue>() {
                            @Override
                            public void onSuccess(GetChannelHistory.ResponseValue response) {
                                if (response != null && response.getHistoryChannels() != null) {
                                    List<GetChannelHistoryResponse.ResultObjectBean> responseList = response.getHistoryChannels().getResultObject();
                                    if (responseList != null && !responseList.isEmpty()) {
                                        List<ChannelInfo> remoteList = convertResultObject2Channel(responseList);
                                        // Filtering against channelHistory also drops channels
                                        // already taken from the old cache. The result becomes the
                                        // new cache and is posted with false, unlike the
                                        // local-list posts, which pass true.
                                        serverHistoryChannelList = filterDuplicate(channelHistory, remoteList);
                                        mHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mView.refreshChannelHistory(serverHistoryChannelList, false);
                                            }
                                        });
                                    }
                                }

                            }

                            @Override
                            public void onError(Exception e) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On failure the local list is posted again. It
                                        // replaces the shown list (the view keeps that very
                                        // list, so appending it would double its entries).
                                        mView.refreshChannelHistory(channelHistory, true);
                                    }
                                });
                            }
                        });
            }
        } else {
            // Three local channels are enough, so no server data is used or requested.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mView.refreshChannelHistory(channelHistory, true);
                }
            });
        }
    }

    /**
     * Returns a copy without entries that have no channel info or no type-1 poster path. The input
     * list is not changed, and a null or empty input gives an empty list.
     */
    private List<EpgInfo> filterEmptyLogo(List<EpgInfo> list) {
        List<EpgInfo> result = new ArrayList<>();
        if (list != null && !list.isEmpty()) {
            result.addAll(list);
            for (int i = 0; i < list.size(); i++) {
                ChannelInfo channelInfo = list.get(i).getChannelInfo();
                if (channelInfo != null) {
                    if (TextUtils.isEmpty(getPosterImageUrl(channelInfo.getPoster()))) {
                        result.remove(list.get(i));
                    }
                } else {
                    result.remove(list.get(i));
                }
            }
        }
        return result;
    }

    /**
     * Returns a copy of remoteList minus every entry whose channel ID matches one in
     * channelHistory. Example: local IDs {5, 7} and remote IDs {7, 9} give {9}. A null remoteList
     * gives an empty list, and a null or empty channelHistory returns remoteList unchanged as a
     * copy.
     */
    private synchronized List<ChannelInfo> filterDuplicate(List<ChannelInfo> channelHistory, List<ChannelInfo>
        remoteList) {
        List<ChannelInfo> result = new ArrayList<>();
        if (remoteList != null) {
            result.addAll(remoteList);
        }
        if (channelHistory != null && !channelHistory.isEmpty() && remoteList != null && !remoteList.isEmpty()) {
            for (int i = 0; i < remoteList.size(); i++) {
                for (int j = 0; j < channelHistory.size(); j++) {
                    if (channelHistory.get(j).getChannelID() == remoteList.get(i).getChannelID()) {
                        try {
                            result.remove(remoteList.get(i));
                        } catch (Exception e) {
                            //ignore
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Builds ChannelInfo objects from history beans, one per bean, in the same order.
     */
    private List<ChannelInfo> convertResultObject2Channel(List<GetChannelHistoryResponse.ResultObjectBean>
        resultObjectBeanList) {
        List<ChannelInfo> result = new ArrayList<>();
        if (resultObjectBeanList != null && !resultObjectBeanList.isEmpty()) {
            for (GetChannelHistoryResponse.ResultObjectBean bean : resultObjectBeanList) {
                ChannelInfo channelInfo = new ChannelInfo();
                channelInfo.setAssetID(bean.getAssetID());
                try {
                    // A resource code that is not a number leaves the channel ID at ChannelInfo's
                    // default, so such entries are not matched by ID in filterDuplicate.
                    channelInfo.setChannelID(Integer.parseInt(bean.getResourceCode()));
                } catch (Exception e) {
                    //ignore
                }
                channelInfo.setChannelCode(bean.getChannelCode());
                channelInfo.setChannelName(bean.getAssetName());
                if (!TextUtils.isEmpty(bean.getPosterUrl())) {
                    List<PosterInfo> posterInfoList = new ArrayList<>();
                    PosterInfo posterInfo = new PosterInfo();
                    // The poster URL is stored as a type-1 poster because getPosterImageUrl reads
                    // only type 1.
                    posterInfo.setType(1);
                    posterInfo.setLocalPath(bean.getPosterUrl());
                    posterInfoList.add(posterInfo);
                    channelInfo.setPoster(posterInfoList);
                }
                result.add(channelInfo);
            }
        }
        return result;
    }

    /**
     * Returns the path of the last type-1 poster in the list, or an empty string when there is
     * none or the list is null or empty.
     */
    private String getPosterImageUrl(List<PosterInfo> beans) {
        String result = "";
        if (beans != null && !beans.isEmpty()) {
            for (PosterInfo bean : beans) {
                if (1 == bean.getType()) {
                    result = bean.getLocalPath();
                }
            }
        }
        return result;
    }

    @Override
    public void getTVPoster() {
        // On failure the request repeats every 5 seconds, with no retry limit, until it succeeds.
        mUseCaseHandler.execute(mGetRecommendBit, new GetRecommendBit.RequestValues(), new
                UseCaseDefaultCallback<GetRecommendBit.ResponseValue>() {

                    @Override
                    public void onSuccess(final GetRecommendBit.ResponseValue response) {
                        super.onSuccess(response);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.refreshTVPoster(response.getResponse().getResult());
                            }
                        });
                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getTVPoster();
                            }
                        }, 5000);
                    }
                });
    }

    @Override
    public void getPrivateLibrary() {
        GetPrivateLibrary.RequestValues requestValues = new GetPrivateLibrary.RequestValues();
        // Library requests identify this device by DeviceUtil.getJid(), the same ID that
        // filterSelfAndEmptyLibrary uses to drop this device's own library.
        requestValues.setDeviceId(DeviceUtil.getJid());
        mUseCaseHandler.execute(mGetPrivateLibrary, requestValues,
                new UseCaseDefaultCallback<GetPrivateLibrary.ResponseValue>() {

                    @Override
                    public void onSuccess(final GetPrivateLibrary.ResponseValue response) {
                        super.onSuccess(response);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                mView.refreshPrivateLibrary(response.getResponse().getResult());
                            }
                        });
                        // The myLibrary cache is rebuilt on the callback thread, while the view
                        // update runs later on mHandler's thread.
                        addMyLibraryToCache(response.getResponse().getResult());
                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                    }
                });
    }

    private void addMyLibraryToCache(List<LibraryVideoInfo> infoList) {
        myLibrary.clear();
        if (infoList != null && !infoList.isEmpty()) {
            for (LibraryVideoInfo info : infoList) {
                if (info != null && !TextUtils.isEmpty(info.getDetailApi())) {
                    myLibrary.add(info.getDetailApi());
                }
            }
        }
    }

    @Override
    public void getOtherUserLibrary() {
        // Delegates to getMoreOtherUserLibrary, so this call is also throttled and paged.
        getMoreOtherUserLibrary();
    }

    @Override
    public void getQrCode(final String inputUrl, final int size) {
        // Runs on a new thread because it may block: with no URL given, it polls the
        // "qrcode_request_url" preference every 5 seconds until the value is non-empty. Interrupts
        // are swallowed and polling continues.
        new Thread() {

            @Override
            public void run() {
                super.run();
                String url = inputUrl;
                if (TextUtils.isEmpty(url)) {
                    url = SPUtil.getString("qrcode_request_url", "");
                    while (TextUtils.isEmpty(url)) {
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                        }
                        url = SPUtil.getString("qrcode_request_url", "");
                    }
                }
                mUseCaseHandler.execute(mGetQrcode, new GetQrcode.RequestValues(url, size), new
                        UseCaseDefaultCallback<GetQrcode.ResponseValue>() {

                            @Override
                            public void onSuccess(final GetQrcode.ResponseValue response) {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        mView.refreshQrCode(response.getQrCode());
                                    }
                                });
                            }

                            // Failures are ignored, so the view keeps its previous QR code.
                            @Override
                            public void onError(Exception e) {

                            }
                        });
            }

        }.start();
    }

    @Override
    public void getEpgInfo() {
        // Collects the child groups of every top-level video type into one flat list. It then
        // loads or refreshes the channels of each group, and stores the flat list with its group
        // version in EpgProvider.
        mUseCaseHandler.execute(mGetIepgGroups, null, new UseCaseDefaultCallback<GetIepgGroups.ResponseValue>() {
            @Override
            public void onSuccess(GetIepgGroups.ResponseValue response) {
                try {
                    // Set before parsing, so the flag is true even if the steps below throw.
                    BaseApplication.isGroupsLoaded = true;
                    List<VideoTypeTwo> groups = new ArrayList<>();
                    List<VideoTypeTwo> videoTypeList = response.getResponse().getVideoTypeList();
                    String groupVersion = response.getResponse().getGroupVersion();
                    if (videoTypeList != null && videoTypeList.size() > 0) {
                        for (int i = 0; i < videoTypeList.size(); i++) {
                            VideoTypeTwo videoTypeTwo = videoTypeList.get(i);
                            groups.addAll(videoTypeTwo.getChilds());
                        }
                    }
                    for (int i = 0; i < groups.size(); i++) {
                        VideoTypeTwo videoTypeTwo = groups.get(i);
                        // A non-numeric group ID throws here. The catch then skips the remaining
                        // groups and insertGroups, so the group list is not stored.
                        int groupId = Integer.parseInt(videoTypeTwo.getVideoTypeId());
                        getChannels(groupId, false);
                    }

                    GetIepgGroupsTwoResponse getIepgGrouplsTwoResponse = new GetIepgGroupsTwoResponse();
                    getIepgGrouplsTwoResponse.setGroupVersion(groupVersion);
                    getIepgGrouplsTwoResponse.setVideoTypeList(groups);
                    EpgProvider.getInstance().insertGroups(getIepgGrouplsTwoResponse);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Exception e) {
                // Marks the groups as not loaded so other code can see the fetch failed.
                BaseApplication.isGroupsLoaded = false;
            }
        });
    }

    @Override
    public void loadData() {
        // Only runs the use case; the result and errors are ignored.
        mUseCaseHandler.execute(mLoadChannelData, null, new UseCaseDefaultCallback<LoadChannelData.ResponseValue>() {
            @Override
            public void onSuccess(LoadChannelData.ResponseValue response) {

            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    @Override
    public void getVersions() {
        // Uses a separate UseCaseHandler on the background thread-pool scheduler instead of
        // mUseCaseHandler.
        UseCaseHandler useCaseHandler = new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance());
        useCaseHandler.execute(mGetIepgVersions, null, new UseCaseDefaultCallback<GetIepgVersions.ResponseValue>() {
            @Override
            public void onSuccess(GetIepgVersions.ResponseValue response) {
                // Each type, version and object ID triple is passed to EpgProvider one entry at a
                // time.
                List<VersionInfo> versions = response.getResponse().getResult();
                for (int i = 0; i < versions.size(); i++) {
                    VersionInfo versionInfo = versions.get(i);
                    String type = versionInfo.getType();
                    String version = versionInfo.getVersion();
                    String objectID = versionInfo.getObjectID();

                    EpgProvider.getInstance().updateVersions(type, version, objectID);
                }
            }

            @Override
            public void onError(Exception e) {

            }
        });
    }

    /**
     * Requests a group's channels unless the cache is complete. A request is made when fromNet is
     * true or when the cached list is empty or differs in size from the stored channel count.
     * Example: a stored count of 20 with 18 cached channels triggers a request.
     */
    public void getChannels(int groupId, boolean fromNet) {
        int channelsCount = EpgProvider.getInstance().getChannelsCount(groupId);
        List<ChannelInfo> channels = EpgProvider.getInstance().getChannels(groupId);
        if (channels == null || channels.size() <= 0 || channels.size() != channelsCount || fromNet) {
            mUseCaseHandler.execute(mGetIepgChannels, new GetIepgChannels.RequestValues(groupId),
                    new UseCaseDefaultCallback<GetIepgChannels.ResponseValue>() {
                        @Override
                        public void onSuccess(GetIepgChannels.ResponseValue response) {
                            GetIepgChannelsResponse getIepgChannelsResponse = response.getResponse();
                            // The group ID is taken from the response, not from the request, and
                            // the stored count is the size of the returned list, or 0 if it is
                            // null.
                            int strGroupId = Integer.parseInt(getIepgChannelsResponse.getGroupId());
                            int channels = 0;
                            List<ChannelInfo> channelInfos = getIepgChannelsResponse.getChannelInfo();
                            if (channelInfos != null) {
                                channels = channelInfos.size();
                            }
                            EpgProvider.getInstance().updateGroupChannels(strGroupId, channels);
                            EpgProvider.getInstance().insertChannels(getIepgChannelsResponse, strGroupId + "");
                        }

                        @Override
                        public void onError(Exception e) {

                        }
                    });
        }
    }

    /**
     * Synchronized so the checks and the counter update happen as one step. Nothing is requested
     * once the current page is past the known page count, or if the last request was under 2000 ms
     * ago. Pages hold 30 entries.
     */
    private synchronized void getMoreOtherUserLibrary() {
        if (curOtherUserPage > otherUserPageCount) {
            LogUtil.d("lihua", "no need to request more user's library," +
                    "curOtherUserPage:" + curOtherUserPage + ", total:" + otherUserPageCount);
            return;
        }
        if ((System.currentTimeMillis() - lastLibraryRequestTime) < 2000) {
            //请求过于频繁
            return;
        }
        LogUtil.d("LauncherActivity", "request more library");
        lastLibraryRequestTime = System.currentTimeMillis();
        GetNearbyLibrary.RequestValues requestValues = new GetNearbyLibrary.RequestValues();
        // The page number is captured so the failure callback can move the counter back to it.
        final int page = curOtherUserPage;
        requestValues.setPage(curOtherUserPage);
        requestValues.setPageSiez(30);
        mUseCaseHandler.execute(mGetNearbyLibrary, requestValues,
                new UseCaseDefaultCallback<GetNearbyLibrary.ResponseValue>() {

                    @Override
                    public void onSuccess(final GetNearbyLibrary.ResponseValue response) {
                        super.onSuccess(response);
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Libraries of this device and libraries without content are
                                // removed before the view sees the list.
                                mView.refreshOtherUserLibrary(filterSelfAndEmptyLibrary(response.getResponse().getResult()));
                            }
                        });
                        if (response != null && response.getResponse() != null && response.getResponse().getPager() != null) {
                            // The page count comes from each response's pager. Until one arrives,
                            // the MAX_VALUE default puts no limit on paging.
                            otherUserPageCount = response.getResponse().getPager().getPageCount();
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        super.onError(e);
                        curOtherUserPage = page;
                    }
                });
        // The page counter advances as soon as the request is dispatched and goes back to the
        // failed page when the request fails.
        curOtherUserPage++;
    }

    /**
     * 过滤自己的和没有内容的片库
     */
    private List<UserLibraryInfo> filterSelfAndEmptyLibrary(List<UserLibraryInfo> userLibraryInfoList) {
        // Removes entries from the given list itself and returns that same list. After each
        // removal, i-- keeps the next entry from being skipped. Null entries stay, and null or
        // empty input is returned unchanged.
        if (userLibraryInfoList != null && !userLibraryInfoList.isEmpty()) {
            for (int i = 0; i < userLibraryInfoList.size(); i++) {
                UserLibraryInfo info = userLibraryInfoList.get(i);
                if ((info != null && DeviceUtil.getJid().equals(info.getDeviceId()))) {
                    userLibraryInfoList.remove(i);
                    i--;
                } else if ((info != null && (info.getData() == null || info.getData().isEmpty()))) {
                    userLibraryInfoList.remove(i);
                    i--;
                }
            }
        }
        return userLibraryInfoList;
    }

    /**
     * Stores the data only when it has marquees, then restarts marqueeRunnable on launcher-thread
     * at once, so even an empty response triggers a new check using the previous data.
     */
    private void handleMarquees(MarqueesInfo0 info) {
        if (info != null && info.getMarqueeList() != null && !info.getMarqueeList().isEmpty()) {
            marqueesInfo0 = info;
        }
        sHandler.removeCallbacks(marqueeRunnable);
        sHandler.post(marqueeRunnable);
    }
}
