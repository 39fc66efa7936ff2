/*
 * Pairs the portal presenter's requests with the view callbacks that receive their results: the
 * presenter calls the refresh methods when data arrives. VideoDetailFragment implements this view
 * with empty bodies.
 */
package com.belnelia.tvliveremote.pages.portal;

import android.graphics.Bitmap;

import com.belnelia.BasePresenter;
import com.belnelia.BaseView;
import com.belnelia.nmagent.bean.nms.response.MarqueesInfo0;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.portal.model.AssetInfo;
import com.belnelia.tvliveremote.pages.portal.model.AssetSrcInfo;
import com.belnelia.tvliveremote.pages.portal.model.BindedDevcieInfo;
import com.belnelia.tvliveremote.pages.portal.model.DeviceInfo;
import com.belnelia.tvliveremote.pages.portal.model.VideoInfo;

import java.util.List;

/**
 * Contract of the portal screens (gallery, device manager, unbind dialog): presenter requests,
 * view refresh callbacks.
 */
public interface TVLiveContract {

    interface View extends BaseView<Presenter> {

        void refreshDeviceInfo(DeviceInfo deviceInfo);

        void refreshLinkcode(LinkCodeInfo linkCodeInfo);

        void refreshBindedDeviceInfo(List<BindedDevcieInfo> bindedDevcieInfoList);

        void refreshVideoInfo(List<VideoInfo> videoInfoList);

        void refreshAssetInfo(AssetInfo assetInfo);

        void refreshVideoQrcode(Bitmap qrCode);

        void refreshAssetSrcInfo(List<AssetSrcInfo> assetSrcInfoList);

        void notifyUnbindSuccess();

        void refreshMarquees(MarqueesInfo0.MarqueeListBean marquee,
                             MarqueesInfo0.MarqueeListBean.InfoListBean.FontBean font);
    }

    interface Presenter extends BasePresenter {

        void getDeviceInfo();

        void getMarquees();

        void getBindedDeviceList();

        void getVideoList();

        /**
         * Takes an asset id, the same single input that GetAssetInfo.RequestValues carries.
         */
        void getAssetInfo(String assetId);

        /**
         * An empty url waits for the stored QR request URL.
         */
        void getVideoQrCode(String url, int size);

        /**
         * Takes the resource code as an int, while VideoInfo keeps resourceCode as a String, so
         * callers must convert it first.
         */
        void getAssetSrcInfo(int resourceCode);

        /**
         * Takes a user id and a device id, the two values a BindedDevcieInfo exposes through
         * getUserId and getId.
         */
        void unBindDevice(String userId, String deviceId);

        boolean isBackDoorKey(int keyCode);

        void xmppLogin();

        /**
         * Declared here next to the start() that BasePresenter supplies, as QRCodePresenter's
         * override of start() shows.
         */
        void stop();
    }
}
