/*
 * Presenter for the live TV screen that loads EPG data (area code, channel groups, channels,
 * programs, play URLs) by running use cases through a UseCaseHandler and pushing each result to
 * the View. Groups, channels and channel URLs are written back into the EpgProvider singleton
 * after a network success, and channels and programs are read from that cache first, so a network
 * call happens only when the cache cannot answer. On failure the view callbacks get null, false or
 * -1 instead of data. The remaining synchronous getters and updaters delegate straight to
 * EpgProvider or LiveManager.
 */
package com.belnelia.tvliveremote.pages.live.fragment;

import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.base.util.JsonUtil;
import com.belnelia.base.util.SKTimeUtils;
import com.belnelia.base.util.SPUtil;
import com.belnelia.tvliveremote.pages.live.manager.LiveManager;
import com.belnelia.tvliveremote.pages.live.model.dto.ChannelInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.EpgInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.PlayUrlInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.ProgramInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.VideoInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.VideoTypeTwo;
import com.belnelia.tvliveremote.pages.live.model.request.GetIepgChannelProgramRequest;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgChannelProgramResponse;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgChannelUrlsResponse;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgChannelsResponse;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgGroupsTwoResponse;
import com.belnelia.tvliveremote.pages.live.usecase.GetAreaCode;
import com.belnelia.tvliveremote.pages.live.usecase.GetIepgChannelProgram;
import com.belnelia.tvliveremote.pages.live.usecase.GetIepgChannelUrls;
import com.belnelia.tvliveremote.pages.live.usecase.GetIepgChannels;
import com.belnelia.tvliveremote.pages.live.usecase.GetIepgGroups;
import com.belnelia.tvliveremote.pages.live.usecase.GetIepgPlayUrl;
import com.belnelia.tvliveremote.pages.live.usecase.GetIepgVersions;
import com.belnelia.tvliveremote.pages.live.usecase.LoadChannelData;
import com.belnelia.tvliveremote.pages.provider.EpgProvider;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 机顶盒请求数据
 */
public class LivePresenter implements LiveContract.Presenter {
    private final UseCaseHandler mUseCaseHandler;
    private final LiveContract.View mView;

    private final LoadChannelData mLoadChannelData;
    private final GetAreaCode mGetAreaCode;
    private final GetIepgVersions mGetIepgVersions;
    private final GetIepgGroups mGetIepgGroups;
    private final GetIepgChannels mGetIepgChannels;
    private final GetIepgChannelProgram mGetIepgChannelProgram;
    private final GetIepgPlayUrl mGetIepgPlayUrl;
    /**
     * Unlike the other use cases, this one is built here instead of being passed into the
     * constructor.
     */
    private final GetIepgChannelUrls mGetIepgChannelUrls = new GetIepgChannelUrls();


    public LivePresenter(UseCaseHandler useCaseHandler, LiveContract.View view
            , LoadChannelData loadChannelData
            , GetAreaCode getAreaCode
            , GetIepgVersions getIepgVersions
            , GetIepgGroups getIepgGroups
            , GetIepgChannels getIepgChannels
            , GetIepgChannelProgram getIepgChannelProgram
            , GetIepgPlayUrl getIepgPlayUrl) {

        mUseCaseHandler = useCaseHandler;
        mView = view;
        mLoadChannelData = loadChannelData;
        mGetAreaCode = getAreaCode;
        mGetIepgVersions = getIepgVersions;
        mGetIepgGroups = getIepgGroups;
        mGetIepgChannels = getIepgChannels;
        mGetIepgChannelProgram = getIepgChannelProgram;
        mGetIepgPlayUrl = getIepgPlayUrl;

        // Registers this presenter with the view during construction, so the view holds a
        // reference to it before any data call is made.
        mView.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void getAreaCode() {
        // Runs with no request values; on success the region's city code is stored under
        // "area_code", and errors are ignored, so any previously stored code stays in place.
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
    public void loadData() {
        // The view learns only whether loading succeeded, as a boolean, not what was loaded.
        mUseCaseHandler.execute(mLoadChannelData, null, new UseCaseDefaultCallback<LoadChannelData.ResponseValue>() {
            @Override
            public void onSuccess(LoadChannelData.ResponseValue response) {
                mView.onLoadData(true);
            }

            @Override
            public void onError(Exception e) {
                mView.onLoadData(false);
            }
        });
    }

    @Override
    public void getVersions() {

    }

    @Override
    public void getGroups() {
        mUseCaseHandler.execute(mGetIepgGroups, null, new UseCaseDefaultCallback<GetIepgGroups.ResponseValue>() {
            @Override
            public void onSuccess(GetIepgGroups.ResponseValue response) {
                // Flattens the two-level group tree: only the children of each top-level type are
                // kept, and the top-level entries themselves are dropped. With two top-level types
                // holding 3 and 2 children, the view gets 5 groups.
                List<VideoTypeTwo> groups = new ArrayList<>();
                List<VideoTypeTwo> videoTypeList = response.getResponse().getVideoTypeList();
                String groupVersion = response.getResponse().getGroupVersion();
                if (videoTypeList != null && videoTypeList.size() > 0) {
                    for (int i = 0; i < videoTypeList.size(); i++) {
                        VideoTypeTwo videoTypeTwo = videoTypeList.get(i);
                        groups.addAll(videoTypeTwo.getChilds());
                    }
                }
                // The flattened list is repackaged with the server's group version so that the
                // view and the cache receive the same object.
                GetIepgGroupsTwoResponse getIepgGrouplsTwoResponse = new GetIepgGroupsTwoResponse();
                getIepgGrouplsTwoResponse.setGroupVersion(groupVersion);
                getIepgGrouplsTwoResponse.setVideoTypeList(groups);

                // The view is refreshed before the groups are persisted; on error it gets null and
                // nothing is cached.
                mView.refreshGroups(getIepgGrouplsTwoResponse);
                EpgProvider.getInstance().insertGroups(getIepgGrouplsTwoResponse);
            }

            @Override
            public void onError(Exception e) {
                mView.refreshGroups(null);
            }
        });
    }

    @Override
    public void getChannels(final int groupId,boolean fromNet) {
        // The cached channels are trusted only if the list is non-empty, its size matches the
        // count stored by updateGroupChannels on the last network fetch, and fromNet is false. For
        // example, a stored count of 10 with 8 cached rows forces a network fetch.
        int channelsCount = EpgProvider.getInstance().getChannelsCount(groupId);
        List<ChannelInfo> channels = EpgProvider.getInstance().getChannels(groupId);
        if (channels != null && channels.size() > 0 && channels.size() == channelsCount&&!fromNet) {
            GetIepgChannelsResponse getIepgChannelsResponse = new GetIepgChannelsResponse();
            getIepgChannelsResponse.setChannelInfo(channels);
            mView.refreshChannels(groupId, getIepgChannelsResponse);
        } else {
            mUseCaseHandler.execute(mGetIepgChannels, new GetIepgChannels.RequestValues(groupId), new UseCaseDefaultCallback<GetIepgChannels.ResponseValue>() {
                @Override
                public void onSuccess(GetIepgChannels.ResponseValue response) {
                    GetIepgChannelsResponse getIepgChannelsResponse = response.getResponse();
                    // The group id comes from the response string, not from the request argument,
                    // so the view and cache are keyed by what the server returned; a non-numeric
                    // value makes parseInt throw NumberFormatException.
                    int strGroupId = Integer.parseInt(getIepgChannelsResponse.getGroupId());
                    mView.refreshChannels(strGroupId, getIepgChannelsResponse);

                    // Records how many channels the server returned (0 for a null list) so the
                    // next cached read can check that the group is complete.
                    int channels = 0;
                    List<ChannelInfo> channelInfo = getIepgChannelsResponse.getChannelInfo();
                    if (channelInfo != null) {
                        channels = channelInfo.size();
                    }
                    EpgProvider.getInstance().updateGroupChannels(strGroupId, channels);
                    getIepgChannelsResponse.getChannelInfo();
                    // The channel rows are stored under the group id converted back to a string.
                    EpgProvider.getInstance().insertChannels(getIepgChannelsResponse, strGroupId+"");
                }

                @Override
                public void onError(Exception e) {
                    mView.refreshChannels(groupId, null);
                }
            });
        }
    }

    @Override
    public void getChannelPrograms(final int groupId,final int channelId, String beginTime, String endTime) {
        // Any non-empty cached result for the channel and time window counts as a hit; the code
        // does not check whether it covers the whole window.
        List<ProgramInfo> programs = EpgProvider.getInstance().getPrograms(channelId,beginTime,endTime);
        if (programs != null && programs.size() > 0) {
            GetIepgChannelProgramResponse getIepgChannelProgramResponse = new GetIepgChannelProgramResponse();
            getIepgChannelProgramResponse.setProgram(programs);
            mView.refreshChannelPrograms(channelId, getIepgChannelProgramResponse);
        } else {
            // On a cache miss, the channel id is sent as the channel resource code together with
            // the same time bounds.
            GetIepgChannelProgramRequest request = new GetIepgChannelProgramRequest();
            request.setChannelResourceCode(channelId);
            request.setBeginTime(beginTime);
            request.setEndTime(endTime);

            mUseCaseHandler.execute(mGetIepgChannelProgram, new GetIepgChannelProgram.RequestValues(request), new UseCaseDefaultCallback<GetIepgChannelProgram.ResponseValue>() {
                @Override
                public void onSuccess(GetIepgChannelProgram.ResponseValue response) {
                    GetIepgChannelProgramResponse getIepgChannelProgramResponse = response.getResponse();
                    mView.refreshChannelPrograms(channelId, getIepgChannelProgramResponse);
                    // If the channel is missing from the cache and a real group was given (-1
                    // means none), its group's channels are re-fetched from the network, bypassing
                    // the cache. The programs are inserted regardless of that result.
                    ChannelInfo channel = EpgProvider.getInstance().getChannel(channelId);
                    if (channel==null&&groupId!=-1){
                        getChannels(groupId,true);
                    }
                    EpgProvider.getInstance().insertPrograms(getIepgChannelProgramResponse);
                }

                @Override
                public void onError(Exception e) {
                    // On failure the view still gets the channel id so it can tell which channel's
                    // programs failed.
                    mView.refreshChannelPrograms(channelId, null);
                }
            });
        }
    }

    @Override
    public void getPlayUrl(final int groupId,final int channelId, int streamIndex, int timeshift) {
        // Packs the arguments into one VideoInfo for the use case; play URLs are never cached, so
        // each call goes to the use case.
        VideoInfo videoInfo = new VideoInfo();
        videoInfo.setGroupId(groupId);
        videoInfo.setChannelId(channelId);
        videoInfo.setStreamIndex(streamIndex);
        videoInfo.setTimeshift(timeshift);

        mUseCaseHandler.execute(mGetIepgPlayUrl, new GetIepgPlayUrl.RequestValues(videoInfo), new UseCaseDefaultCallback<GetIepgPlayUrl.ResponseValue>() {
            @Override
            public void onSuccess(GetIepgPlayUrl.ResponseValue response) {
                mView.refreshPlayUrl(response.getResponse());
            }

            @Override
            public void onError(Exception e) {
                mView.refreshPlayUrl(null);

            }
        });
    }

    @Override
    public void getChannelUrls(final int channelId) {
        // The channel id is sent as a string. On success the play URL list is serialized to JSON
        // and stored on the channel identified by the response, then the view is told the
        // requested channel id; on error it gets -1 instead.
        mUseCaseHandler.execute(mGetIepgChannelUrls, new GetIepgChannelUrls.RequestValues("" + channelId), new UseCaseDefaultCallback<GetIepgChannelUrls.ResponseValue>() {
            @Override
            public void onSuccess(GetIepgChannelUrls.ResponseValue response) {
                GetIepgChannelUrlsResponse getIepgChannelUrlsResponse = response.getResponse();
                List<PlayUrlInfo> playURLList = getIepgChannelUrlsResponse.getPlayURLList();
                String urls = JsonUtil.getInstance().toJson(playURLList);
                EpgProvider.getInstance().updateChannelUrls(getIepgChannelUrlsResponse.getChannelId(), urls);
                mView.refreshChannelPlayUrl(channelId);
            }

            @Override
            public void onError(Exception e) {
                mView.refreshChannelPlayUrl(-1);
            }
        });
    }

    /**
     * 通过ChannelId获取GroupId
     */
    @Override
    public int getGroupIdByChannelId(int channelId) {
        // Looks the group up in LiveManager, whereas getIepgGroupIdByChannelId below asks the
        // EpgProvider cache, so the two can return different ids for the same channel.
        return LiveManager.getInstance().getGroupIdByChannelId(channelId);
    }

    @Override
    public int getIepgGroupIdByChannelId(int channelId) {
        return EpgProvider.getInstance().getGroupId(channelId);
    }

    @Override
    public void desInit() {
        // Tear-down is delegated entirely to LiveManager; this presenter holds no state of its own
        // to release.
        LiveManager.getInstance().desInit();
    }

    @Override
    public ProgramInfo getCurrentProgram(int channelId) {
        // The current program is looked up with the device's current time, formatted by
        // SKTimeUtils.getDateSS.
        ProgramInfo programInfo = EpgProvider.getInstance().getCurrentProgram(channelId, SKTimeUtils.getDateSS(new Date()));
        return programInfo;
    }

    @Override
    public ProgramInfo getNextProgram(int channelId, ProgramInfo info) {
        // Next and previous programs are found relative to the given program, not to the current
        // time.
        ProgramInfo programInfo = EpgProvider.getInstance().getNextProgram(channelId, info);
        return programInfo;
    }

    @Override
    public ProgramInfo getPrevProgram(int channelId, ProgramInfo info) {
        ProgramInfo programInfo = EpgProvider.getInstance().getPrevProgram(channelId, info);
        return programInfo;
    }

    @Override
    public ChannelInfo getCurrentChannel(int channelId) {
        return EpgProvider.getInstance().getChannel(channelId);
    }

    /**
     * Looks the channel up by its channel code string rather than by numeric id.
     */
    @Override
    public ChannelInfo getIepgChannelIdByChannelCode(String channelCode) {
        return EpgProvider.getInstance().getChannel(channelCode);
    }

    @Override
    public ChannelInfo getNextChannel(int channelId) {
        // Without a group argument, the next and previous channel lookups are not limited to one
        // group.
        return EpgProvider.getInstance().getNextChannel(channelId);
    }

    @Override
    public ChannelInfo getPrevChannel(int channelId) {
        return EpgProvider.getInstance().getPrevChannel(channelId);
    }

    /**
     * The group-scoped variants take the group id as a String.
     */
    @Override
    public ChannelInfo getNextChannel(int channelId, String groupId) {
        return EpgProvider.getInstance().getNextChannel(channelId, groupId);
    }

    @Override
    public ChannelInfo getPrevChannel(int channelId, String groupId) {
        return EpgProvider.getInstance().getPrevChannel(channelId, groupId);
    }


    @Override
    public void updateHistory(EpgInfo info) {
        // History and favourite updates are written straight to EpgProvider, with no view
        // callback.
        EpgProvider.getInstance().updateHistory(info);
    }

    @Override
    public void updateFavourite(EpgInfo info) {
        EpgProvider.getInstance().updateFavourite(info);
    }

    @Override
    public EpgInfo getHistory() {
       return EpgProvider.getInstance().getHistory();
    }

    @Override
    public int getDefaultChannelId() {
        // The default channel comes from LiveManager, not from the EPG cache.
        return LiveManager.getInstance().getDefaultChannelId();
    }
}
