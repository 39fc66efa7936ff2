/*
 * Declares the hot-play view and presenter pair: each presenter get method loads data, and the
 * result comes back through the matching view refresh callback.
 */
package com.belnelia.tvliveremote.pages.portal;

import com.belnelia.BasePresenter;
import com.belnelia.BaseView;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.portal.model.DeviceInfo;
import com.belnelia.tvliveremote.pages.portal.model.HotProgramInfo;

import java.util.List;

public class HotPlayContract {

    interface View extends BaseView<Presenter> {

        void refreshDeviceInfo(DeviceInfo deviceInfo);

        void refreshLinkcode(LinkCodeInfo linkCodeInfo);

        /**
         * This receives the list that getHotProgram loads.
         */
        void refreshHotProgramList(List<HotProgramInfo> hotProgramList);

    }

    /**
     * Besides the loaders, the presenter exposes stop, which the screen calls when it is
     * destroyed.
     */
    interface Presenter extends BasePresenter {

        void getDeviceInfo();

        void getLinkcode();

        void getHotProgram();

        /**
         * Cancels the pending link code refresh; the screen calls it when it is destroyed.
         */
        void stop();

    }
}
