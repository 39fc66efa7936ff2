/*
 * Shows a full-screen translucent confirm dialog naming an app taken from an AssetSrcInfo stored
 * in the arguments under KEY_INFO. Confirming starts a download of that app with its URL, package
 * name and name, then dismisses; cancelling just dismisses. In the main process the download goes
 * through TVLiveService.iUtilInterface, and in any other process AppManager is called directly and
 * its check is started. Both buttons change their text colour as focus moves between them.
 */
package com.belnelia.tvliveremote.pages.portal;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belnelia.BaseApplication;
import com.belnelia.base.util.CommonUtil;
import com.belnelia.base.util.LogUtil;
import com.belnelia.business.app.AppManager;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.TVLiveService;
import com.belnelia.tvliveremote.pages.portal.model.AssetSrcInfo;

public class InstallFragment extends DialogFragment implements View.OnClickListener, View.OnFocusChangeListener {

    public static final String KEY_INFO = "DEVICE_INFO";
    private static final String TAG = "InstallFragment";
    private Button mPositive;
    private Button mNegative;
    private TextView srcName;

    /**
     * Creating the fragment here makes getArguments() non-null, and onResume and onClick both read
     * the info back from it; AssetSrcInfo must be Serializable to go into the Bundle.
     */
    public static InstallFragment newInstance(AssetSrcInfo srcInfo) {
        Bundle args = new Bundle();
        args.putSerializable(KEY_INFO, srcInfo);
        InstallFragment fragment = new InstallFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, and a translucent full-screen theme so the dialog covers the whole screen.
        setStyle(STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_install, container, false);
        srcName = (TextView) view.findViewById(R.id.video_src_name);
        mPositive = (Button) view.findViewById(R.id.dlg_positive);
        mNegative = (Button) view.findViewById(R.id.dlg_negative);
        mPositive.setOnClickListener(this);
        mNegative.setOnClickListener(this);
        mPositive.setOnFocusChangeListener(this);
        mNegative.setOnFocusChangeListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Read on every resume, once the views exist; a null info leaves the name text as laid
        // out.
        AssetSrcInfo info = (AssetSrcInfo) getArguments().get(KEY_INFO);
        if (info != null) {
            srcName.setText(info.getName());
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_negative:
                dismiss();
                break;
            case R.id.dlg_positive:
                AssetSrcInfo info = (AssetSrcInfo) getArguments().get(KEY_INFO);
                // With no info nothing is downloaded, but the dialog is still dismissed.
                if (info != null) {
                    String url = info.getAndroidDownloadUrl();
                    String packageName = info.getPkgName();
                    String appName = info.getName();
                    LogUtil.d(TAG, " start install[" + appName + "]; url : " + url + "; packageName : " + packageName);
                    if (CommonUtil.isMainProcess()) {
                        try {
                            // A failing service call is only logged by its message; the dialog is
                            // dismissed either way.
                            TVLiveService.iUtilInterface.appDownload(null, url, packageName, appName, null);
                        } catch (Exception e) {
                            LogUtil.e(TAG, e.getMessage());
                        }
                    } else {
                        // The download is queued before startCheck is called.
                        AppManager.downloadApp(null, url, packageName, appName, null);
                        AppManager.startCheck();
                    }
                }
                dismiss();
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        switch (v.getId()) {
            case R.id.dlg_negative:
                // A focused button gets white text and an unfocused one gets updateBtnTextColor;
                // each button is handled by its own id.
                if (hasFocus) {
                    mNegative
                            .setTextColor(BaseApplication.getContext().getResources().getColor(R.color.white));
                } else {
                    mNegative
                            .setTextColor(BaseApplication.getContext().getResources().getColor(R.color.updateBtnTextColor));
                }
                break;
            case R.id.dlg_positive:
                if (hasFocus) {
                    mPositive
                            .setTextColor(BaseApplication.getContext().getResources().getColor(R.color.white));
                } else {
                    mPositive
                            .setTextColor(BaseApplication.getContext().getResources().getColor(R.color.updateBtnTextColor));
                }
                break;
        }
    }
}
