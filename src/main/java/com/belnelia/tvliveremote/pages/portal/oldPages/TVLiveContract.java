package com.belnelia.tvliveremote.pages.portal.oldPages;

import android.graphics.Bitmap;

import com.belnelia.BasePresenter;
import com.belnelia.BaseView;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.portal.model.DeviceInfo;
import com.belnelia.tvliveremote.pages.portal.model.RecommendPoster;

/**
 * Contract of the old home screen (TVLiveActivity): device info, link code, the phone download
 * QR code and the ad posters. The presenter may call the view from a background thread.
 */
public interface TVLiveContract {

    interface View extends BaseView<Presenter> {

        void refreshDeviceInfo(DeviceInfo info);

        void refreshLinkcode(LinkCodeInfo linkCodeInfo);

        void refreshVideoQrcode(Bitmap qrCode);

        /**
         * A null poster set means the posters could not be loaded.
         */
        void refreshAD(RecommendPoster recommendPoster);
    }

    interface Presenter extends BasePresenter {

        void getDeviceInfo();

        void getLinkcode();

        void getVideoQrCode();

        void getAD();

        boolean isBackDoorKey(int keyCode);

        void xmppLogin();

        void stop();
    }
}
