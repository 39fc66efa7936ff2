/*
 * Acts as a dialog for the gallery but never shows one: show() starts VideoDetailActivity with the
 * asset id stored by newInstance, and the fragment is not added to the manager. It accepts a
 * presenter and implements every portal view callback with an empty body, so refreshes sent to it
 * change nothing on screen.
 */
package com.belnelia.tvliveremote.pages.portal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.belnelia.BaseApplication;
import com.belnelia.nmagent.bean.nms.response.MarqueesInfo0;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.portal.model.AssetInfo;
import com.belnelia.tvliveremote.pages.portal.model.AssetSrcInfo;
import com.belnelia.tvliveremote.pages.portal.model.BindedDevcieInfo;
import com.belnelia.tvliveremote.pages.portal.model.DeviceInfo;
import com.belnelia.tvliveremote.pages.portal.model.VideoInfo;
import com.belnelia.tvliveremote.pages.portal.newPages.VideoDetailActivity;

import java.util.List;

/**
 * The gallery's asset detail. The detail of an asset is the VideoDetailActivity page, so showing
 * this dialog opens that page for the asset, as the gallery's detail-page items do.
 */
public class VideoDetailFragment extends DialogFragment implements TVLiveContract.View {

    private static final String KEY_ASSET_ID = "ASSET_ID";

    private TVLiveContract.Presenter mPresenter;

    /**
     * Create instances only here. show() reads the asset id from the arguments, so a fragment
     * built without them fails there with a null pointer.
     */
    public static VideoDetailFragment newInstance(String assetId) {
        Bundle args = new Bundle();
        args.putString(KEY_ASSET_ID, assetId);
        VideoDetailFragment fragment = new VideoDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Uses the application context, so the page can open without an activity at hand. Starting
        // an activity from a non-activity context needs FLAG_ACTIVITY_NEW_TASK, which is set
        // below.
        Intent intent = new Intent(BaseApplication.getContext(), VideoDetailActivity.class);
        // The extra key "assetId" differs from the argument key KEY_ASSET_ID; it is the key under
        // which VideoDetailActivity receives the id.
        intent.putExtra("assetId", getArguments().getString(KEY_ASSET_ID));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        BaseApplication.getContext().startActivity(intent);
    }

    @Override
    public void setPresenter(TVLiveContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void refreshDeviceInfo(DeviceInfo deviceInfo) {
    }

    @Override
    public void refreshLinkcode(LinkCodeInfo linkCodeInfo) {
    }

    @Override
    public void refreshBindedDeviceInfo(List<BindedDevcieInfo> bindedDevcieInfoList) {
    }

    @Override
    public void refreshVideoInfo(List<VideoInfo> videoInfoList) {
    }

    @Override
    public void refreshAssetInfo(AssetInfo assetInfo) {
    }

    @Override
    public void refreshVideoQrcode(Bitmap qrCode) {
    }

    @Override
    public void refreshAssetSrcInfo(List<AssetSrcInfo> assetSrcInfoList) {
    }

    @Override
    public void notifyUnbindSuccess() {
    }

    @Override
    public void refreshMarquees(MarqueesInfo0.MarqueeListBean marquee,
                                MarqueesInfo0.MarqueeListBean.InfoListBean.FontBean font) {
    }
}
