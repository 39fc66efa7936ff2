/*
 * Declares how the program list screen and its presenter talk. The view asks for device info, the
 * link code and pages of a recommendation slot, and the presenter replies through the refresh
 * methods.
 */
package com.belnelia.tvliveremote.pages.launcher.activity;

import com.belnelia.BasePresenter;
import com.belnelia.BaseView;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.launcher.model.dto.Program;
import com.belnelia.tvliveremote.pages.portal.model.DeviceInfo;

import java.util.List;

public class TVMoreContract {


    interface Presenter extends BasePresenter {

        void getDeviceInfo();

        void getLinkcode();

        /**
         * Each call asks for the next page. The presenter counts pages itself, so only the size
         * and slot id are passed.
         */
        void getRecommendBitProgram(int pageSize, String bitId);

        /**
         * Cancels the pending link code refresh; the screen calls it when it is destroyed.
         */
        void stop();

    }

    interface View extends BaseView<TVMoreContract.Presenter> {

        void refreshDeviceInfo(DeviceInfo deviceInfo);

        void refreshLinkcode(LinkCodeInfo linkCodeInfo);

        void refreshRecommendBitProgram(List<Program> programs);
    }

}
