/*
 * Defines how the play history screen and its presenter talk. The view asks for device details,
 * the link code and pages of cached play history. The presenter answers through the view's refresh
 * callbacks.
 */
package com.belnelia.tvliveremote.pages.launcher.activity;

import com.belnelia.BasePresenter;
import com.belnelia.BaseView;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.launcher.model.dto.PlayHistoryBean;
import com.belnelia.tvliveremote.pages.portal.model.DeviceInfo;

import java.util.List;

public class PlayHistoryContract {
    public interface Presenter extends BasePresenter {
        void getDeviceInfo();

        void getLinkcode();

        void getUserLibraryInfoFromProvider();

        /**
         * The position is passed back unchanged to deleteLibraryVideoSuccess, so the view can
         * remove that row.
         */
        void deleteLibraryVideo(PlayHistoryBean video, int position);

        /**
         * Cancels the pending link code refresh; the screen calls it when it is destroyed.
         */
        void stop();
    }

    public interface View extends BaseView<Presenter> {
        void refreshDeviceInfo(DeviceInfo deviceInfo);

        void refreshLinkcode(LinkCodeInfo linkCodeInfo);

        void refreshUserLibraryInfo(List<PlayHistoryBean> videoList);

        void deleteLibraryVideoSuccess(int position);
    }
}
