/*
 * Defines the contract between the launcher screen and its presenter: Presenter methods request
 * data, and the View receives results through refresh callbacks. Most requests match a callback by
 * subject, such as getLinkcode with refreshLinkcode or getHotChannel with refreshHotChannel.
 * getVersions, getEpgInfo and getAreaCode have no View counterpart here. loadData is declared
 * beside the individual getters, and which of them it triggers is left to the implementation.
 */
package com.belnelia.tvliveremote.pages.launcher;

import android.graphics.Bitmap;

import com.belnelia.BasePresenter;
import com.belnelia.BaseView;
import com.belnelia.nmagent.bean.nms.response.MarqueesInfo0;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.launcher.model.dto.RecommendPrograms;
import com.belnelia.tvliveremote.pages.launcher.model.response.GetChannelResponse;
import com.belnelia.tvliveremote.pages.live.model.dto.ChannelInfo;
import com.belnelia.tvliveremote.pages.portal.model.DeviceInfo;
import com.belnelia.tvliveremote.pages.portal.model.LibraryVideoInfo;
import com.belnelia.tvliveremote.pages.portal.model.UserLibraryInfo;
import com.belnelia.tvliveremote.pages.portal.model.VideoInfo;

import java.util.List;

public interface LauncherContract {
    /**
     * Callbacks the presenter invokes to push results to the screen. refreshMarquees takes a
     * marquee entry and its font separately, and refreshChannelHistory carries a hasMore flag
     * alongside the list.
     */
    interface View extends BaseView<Presenter> {

        /**
         * 刷新linkcode信息
         *
         * @param linkCodeInfo
         */
        void refreshLinkcode(LinkCodeInfo linkCodeInfo);

        /**
         * 刷新跑马灯
         *
         * @param marqueeListBean
         */
        void refreshMarquees(MarqueesInfo0.MarqueeListBean marqueeListBean, MarqueesInfo0.MarqueeListBean.InfoListBean.FontBean fontBean);

        /**
         * 刷新机顶盒信息
         *
         * @param deviceInfo
         */
        void refreshDeviceInfo(DeviceInfo deviceInfo);

        /**
         * 刷新热门频道
         *
         * @param response
         */
        void refreshHotChannel(GetChannelResponse response);

        /**
         * 刷新频道历史
         *
         * @param historyChannels
         */
        void refreshChannelHistory(List<ChannelInfo> historyChannels, boolean hasMore);

        /**
         * 刷新用户库信息
         *
         * @param userLibraryInfos
         */
        void refreshOtherUserLibrary(List<UserLibraryInfo> userLibraryInfos);

        /**
         * 刷新TV海报数据
         *
         * @param recommendPrograms
         */
        void refreshTVPoster(List<RecommendPrograms> recommendPrograms);

        /**
         * 刷新广告数据
         *
         * @param programs
         */
        void refreshAdPoster(List<VideoInfo> programs);

        //刷新个人库信息
        void refreshPrivateLibrary(List<LibraryVideoInfo> refreshLibrary);

        /**
         * The only callback taking a Bitmap, and the one whose subject matches getQrCode.
         */
        void refreshQrCode(Bitmap bitmap);
    }

    interface Presenter extends BasePresenter {

        /**
         * 加载数据
         */
        void loadData();

        /**
         * 获取linkcode信息
         */
        void getLinkcode();

        /**
         * 获取跑马灯
         */
        void getMarquees();

        /**
         * 获取版本数据
         */
        void getVersions();

        /**
         * 获取机顶盒信息
         */
        void getDeviceInfo();

        /**
         * 获取热门频道
         */
        void getHotChannel();

        /**
         * 获取频道历史
         */
        void getChannelHistory();

        /**
         * 获取用户库列表
         */
        void getOtherUserLibrary();

        /**
         * 获取EPG信息
         */
        void getEpgInfo();

        /**
         * 获取Tv海报
         */
        void getTVPoster();

        /**
         * 获取广告数据
         */
        void getAdPoster();

        /**
         * 获取个人库
         */
        void getPrivateLibrary();

        /**
         * Unlike the void getters, this gives a synchronous yes-or-no answer for a single key
         * code. Which codes qualify is decided by the implementation.
         */
        boolean isBackDoorKey(int keyCode);

        /**
         * Takes a keyword and a size and returns nothing, so any result has to reach the screen
         * through a View callback such as refreshQrCode.
         */
        void getQrCode(String keyword, int size);

        /**
         * No View method in this contract receives its result.
         */
        void getAreaCode();
    }
}
