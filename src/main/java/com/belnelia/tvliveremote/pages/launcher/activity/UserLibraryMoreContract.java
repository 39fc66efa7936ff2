/*
 * Links the library screen to its presenter: the presenter methods start loads and deletes, and
 * every result comes back only through the View callbacks. In refreshUserLibraryInfo, reset true
 * means the list replaces what is shown, and false means it is a further page to append.
 * deleteLibraryVideoSuccess receives the position that was passed to deleteLibraryVideo.
 */
package com.belnelia.tvliveremote.pages.launcher.activity;

import com.belnelia.BasePresenter;
import com.belnelia.BaseView;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.portal.model.DeviceInfo;
import com.belnelia.tvliveremote.pages.portal.model.LibraryVideoInfo;

import java.util.List;

public class UserLibraryMoreContract {

    public interface View extends BaseView<Presenter> {

        void refreshDeviceInfo(DeviceInfo info);

        void refreshLinkcode(LinkCodeInfo linkCode);

        void refreshUserLibraryInfo(List<LibraryVideoInfo> videoInfoList,boolean reset);

        void deleteLibraryVideoSuccess(int position);
    }

    public interface Presenter extends BasePresenter{

        void getDeviceInfo();

        void getLinkcode();

        void getUserLibraryInfoFromNet(int pageSize, String deviceId,boolean reset);

        void getUserLibraryInfoFromProvider(String deviceId);

        void deleteLibraryVideo(String deviceId,String movieId,int position);

        /**
         * Cancels the pending link code refresh; the screen calls it when it is destroyed.
         */
        void stop();
    }
}
