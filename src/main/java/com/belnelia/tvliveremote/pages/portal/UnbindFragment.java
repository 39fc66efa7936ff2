/*
 * Shows a full-screen dialog that confirms removing one bound device. newInstance stores the
 * BindedDevcieInfo in the fragment arguments under KEY_INFO. onResume reads it back to show the
 * user name, and the positive button reads it again to pass its user id and id to the presenter's
 * unBindDevice before dismissing. A presenter must arrive through setPresenter before the positive
 * button is pressed. Of the TVLiveContract.View callbacks, only notifyUnbindSuccess has a body;
 * the rest do nothing.
 */
package com.belnelia.tvliveremote.pages.portal;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belnelia.BaseApplication;
import com.belnelia.UseCaseHandler;
import com.belnelia.nmagent.bean.nms.response.MarqueesInfo0;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.portal.model.AssetInfo;
import com.belnelia.tvliveremote.pages.portal.model.AssetSrcInfo;
import com.belnelia.tvliveremote.pages.portal.model.BindedDevcieInfo;
import com.belnelia.tvliveremote.pages.portal.model.DeviceInfo;
import com.belnelia.tvliveremote.pages.portal.model.VideoInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetAssetInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetAssetSrcInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetBindedDeviceList;
import com.belnelia.tvliveremote.pages.portal.usecase.GetDeviceInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetLinkcode;
import com.belnelia.tvliveremote.pages.portal.usecase.GetMarquees;
import com.belnelia.tvliveremote.pages.portal.usecase.GetQrcode;
import com.belnelia.tvliveremote.pages.portal.usecase.GetVideoList;
import com.belnelia.tvliveremote.pages.portal.usecase.UnBindDevice;

import java.util.List;

/**
 * The fragment is also the click and focus listener for both buttons, so onClick and onFocusChange
 * branch on the view id.
 */
public class UnbindFragment extends DialogFragment implements TVLiveContract.View, View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Null until setPresenter runs, and onClick dereferences it without a check.
     */
    private TVLiveContract.Presenter mPresenter;
    public static final String KEY_INFO = "DEVICE_INFO";
    private TextView deviceName;
    private Button mPositive,mNegative;
    /**
     * The device is kept in the arguments Bundle rather than a field, so it survives fragment
     * recreation, because the framework restores arguments. A null deviceInfo is stored as it is
     * and is caught by the null checks in onResume and onClick.
     */
    public static UnbindFragment newInstance(BindedDevcieInfo deviceInfo){
        Bundle args = new Bundle();
        args.putSerializable(KEY_INFO,deviceInfo);
        UnbindFragment fragment = new UnbindFragment();
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle has to run before the dialog is built, and onCreate comes before that. The
        // translucent full-screen theme lets the layout fill the screen with no title bar.
        setStyle(STYLE_NO_TITLE,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment places the returned view itself.
        View root = inflater.inflate(R.layout.fragment_unbind,container,false);
        deviceName = (TextView) root.findViewById(R.id.device_name);
        mPositive = (Button) root.findViewById(R.id.dlg_positive);
        mNegative = (Button) root.findViewById(R.id.dlg_negative);
        mPositive.setOnClickListener(this);
        mNegative.setOnClickListener(this);
        // Focus listeners give the remote-control cue: the focused button gets white text, as
        // handled in onFocusChange.
        mPositive.setOnFocusChangeListener(this);
        mNegative.setOnFocusChangeListener(this);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The label is read again on every resume. getArguments() returns null unless arguments
        // were set, which newInstance does.
        BindedDevcieInfo bindedDevcieInfo = (BindedDevcieInfo) getArguments().get(UnbindFragment.KEY_INFO);
        if (bindedDevcieInfo != null) {
            // For a user name Room the label reads  "Room", with a leading space before the
            // opening quote. If the argument is null, the layout's own text stays.
            deviceName.setText(" \"" + bindedDevcieInfo.getUserName() + "\"");
        }
    }

    /**
     * The callbacks from here to refreshMarquees are empty, except notifyUnbindSuccess; this
     * dialog shows none of this data.
     */
    @Override
    public void refreshDeviceInfo(DeviceInfo deviceInfos) {

    }

    @Override
    public void refreshLinkcode(LinkCodeInfo linkCodeInfo) {

    }

    @Override
    public void refreshBindedDeviceInfo(List<BindedDevcieInfo> bindedDevice) {

    }

    @Override
    public void refreshVideoInfo(List<VideoInfo> videoInfos) {

    }

    @Override
    public void refreshAssetInfo(AssetInfo assetInfo) {

    }

    @Override
    public void refreshVideoQrcode(Bitmap qrCode) {

    }

    @Override
    public void refreshAssetSrcInfo(List<AssetSrcInfo> assetSrcInfos) {

    }

    @Override
    public void notifyUnbindSuccess() {
        // Builds a new presenter around the device page (newInstance returns its one shared
        // instance) and asks it for the bound device list. mPresenter is not used here.
        TVLivePresenter tvLivePresenter = new TVLivePresenter(UseCaseHandler.getInstance(), DeviceManagerFragment.newInstance(), new GetQrcode(), new GetLinkcode(), new GetDeviceInfo(), new GetBindedDeviceList(), new GetVideoList(), new GetAssetInfo(), new GetAssetSrcInfo(), new UnBindDevice(),new GetMarquees());
        tvLivePresenter.getBindedDeviceList();
    }

    @Override
    public void refreshMarquees(MarqueesInfo0.MarqueeListBean marquee, MarqueesInfo0.MarqueeListBean.InfoListBean.FontBean font) {

    }

    @Override
    public void setPresenter(TVLiveContract.Presenter presenter) {
        // Stores the presenter that the positive button uses. A later call replaces it.
        mPresenter = presenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.dlg_positive:
                BindedDevcieInfo bindedDevcieInfo = (BindedDevcieInfo) getArguments().get(KEY_INFO);
                if (bindedDevcieInfo != null) {
                    // Sends the device's user id together with its record id. If the argument is
                    // null, nothing is sent, but the dialog still closes.
                    mPresenter.unBindDevice(bindedDevcieInfo.getUserId(), bindedDevcieInfo.getId());
                }
                // The dialog closes at once, without waiting for the result of the unbind call.
                dismiss();
                break;
            case R.id.dlg_negative:
                dismiss();
                break;
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()){
            case R.id.dlg_positive:
                if(hasFocus){
                    // Focused buttons get white text and unfocused ones get updateBtnTextColor, so
                    // the selection shows on a screen driven by a remote.
                    mPositive.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.white));
                }else {
                    mPositive.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.updateBtnTextColor));
                }
                break;
            case R.id.dlg_negative:
                if(hasFocus){
                    mNegative.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.white));
                }else {
                    mNegative.setTextColor(BaseApplication.getContext().getResources().getColor(R.color.updateBtnTextColor));
                }
                break;
        }

    }
}
