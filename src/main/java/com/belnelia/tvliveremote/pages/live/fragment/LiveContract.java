/*
 * MVP contract for the live screen. Presenter lists what the view can ask for: groups, channels,
 * program schedules, play URLs and versions, stepping to the next or previous channel or program,
 * and history and favourites. Its loading methods return nothing, while View's refresh methods
 * take the matching response types, so the two interfaces pair up as request and delivery. Lookups
 * such as getCurrentChannel and getNextProgram return their result directly.
 */
package com.belnelia.tvliveremote.pages.live.fragment;

import com.belnelia.BasePresenter;
import com.belnelia.BaseView;
import com.belnelia.tvliveremote.pages.live.model.dto.ChannelInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.EpgInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.ProgramInfo;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgChannelProgramResponse;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgChannelsResponse;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgGroupsTwoResponse;

public class LiveContract {
    /**
     * MVP
     */
    public interface Presenter extends BasePresenter {
        int getIepgGroupIdByChannelId(int curIepgChannelId);

        int getGroupIdByChannelId(int channelId);

        void getAreaCode();

        void getGroups();

        /**
         * needCallback is passed through as given; the contract itself attaches no behaviour to
         * it.
         */
        void getChannels(int groupId, boolean needCallback);

        void getChannelPrograms(int channelId, int type, String watchTime, String range);

        void getPlayUrl(int channelId, int urlType, int channelType, int channelQualityType);

        void getVersions();

        ChannelInfo getCurrentChannel(int channelId);

        ProgramInfo getCurrentProgram(int channelId);

        /**
         * Takes the program to step from together with the channel id, so stepping is relative to
         * a given program.
         */
        ProgramInfo getNextProgram(int channelId, ProgramInfo programInfo);

        ProgramInfo getPrevProgram(int channelId, ProgramInfo programInfo);

        int getDefaultChannelId();

        ChannelInfo getNextChannel(int channelId);

        ChannelInfo getPrevChannel(int channelId);

        /**
         * Returns a whole ChannelInfo rather than an id, despite the name.
         */
        ChannelInfo getIepgChannelIdByChannelCode(String channelCode);

        /**
         * Overloads getPrevChannel(int) with an added channel code.
         */
        ChannelInfo getPrevChannel(int channelId, String channelCode);

        /**
         * Overloads getNextChannel(int) with an added channel code.
         */
        ChannelInfo getNextChannel(int channelId, String channelCode);

        void updateHistory(EpgInfo epgInfo);

        void updateFavourite(EpgInfo epgInfo);

        EpgInfo getHistory();

        void getChannelUrls(int channelId);

        void desInit();

        void loadData();
    }

    /**
     * Bound to this contract's Presenter type through BaseView's type parameter.
     */
    public interface View extends BaseView<LiveContract.Presenter> {
        void refreshGroups(GetIepgGroupsTwoResponse result);

        /**
         * Carries the group id alongside the response, so the view receives both together.
         */
        void refreshChannels(int groupId, GetIepgChannelsResponse result);

        /**
         * Carries the channel id along with the schedule response.
         */
        void refreshChannelPrograms(int channelId, GetIepgChannelProgramResponse result);

        void refreshPlayUrl(String playUrl);

        void refreshChannelPlayUrl(int channelId);

        void onLoadData(boolean finish);
    }
}
