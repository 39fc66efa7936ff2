/*
 * A full-screen dialog that shows a QR code and asks the user to confirm adding one named video,
 * then passes that video's JSON to the presenter's addLibrary call. newInstance stores the name
 * and the JSON in the fragment arguments, and both are read back later, in onResume and onClick.
 * setPresenter must be called before the dialog resumes, because onResume calls the presenter
 * without a null check. The presenter returns the QR image through refreshQrCode, and every other
 * View callback here is left empty.
 */
package com.belnelia.tvliveremote.pages.portal;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.portal.model.DeviceInfo;
import com.belnelia.tvliveremote.pages.portal.model.LibraryProgramInfo;
import com.belnelia.tvliveremote.pages.portal.model.ProgramInfo;
import com.belnelia.tvliveremote.pages.portal.model.ProgramListInfo;

import java.util.List;

public class AddLibraryFragment extends DialogFragment implements ProgramContract.View, View.OnClickListener {

    public static final String KEY_JSON = "JSON_INFO";
    public static final String KEY_NAME = "NAME_INFO";

    private ProgramContract.Presenter mPresenter;

    private TextView deviceName;
    private ImageView mQrCodeImage;
    private RelativeLayout mPositive;
    private RelativeLayout mNegative;

    public static AddLibraryFragment newInstance(String videoName, String jsonInfo) {
        Bundle arguments = new Bundle();
        arguments.putString(KEY_NAME, videoName);
        arguments.putString(KEY_JSON, jsonInfo);
        AddLibraryFragment fragment = new AddLibraryFragment();
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent, title-less full-screen theme lets whatever is behind the dialog show
        // through around the layout.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_library, container, false);
        deviceName = (TextView) view.findViewById(R.id.video_name);
        mQrCodeImage = (ImageView) view.findViewById(R.id.qr_code);
        mPositive = (RelativeLayout) view.findViewById(R.id.dlg_positive);
        mNegative = (RelativeLayout) view.findViewById(R.id.dlg_negative);
        mPositive.setOnClickListener(this);
        mNegative.setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The QR edge length comes from a dimension resource and is truncated to whole pixels. The
        // code passes null as the first argument.
        mPresenter.getQrCode(null, (int) getResources().getDimension(R.dimen.detail_hot_item_layout_width));
        String videoName = (String) getArguments().get(KEY_NAME);
        // With an empty or missing name, the title keeps the layout's default text.
        if (!TextUtils.isEmpty(videoName)) {
            deviceName.setText("添加《" + videoName + "》");
        }
    }

    @Override
    public void refreshLinkcode(LinkCodeInfo linkCodeInfo) {
    }

    @Override
    public void refreshDeviceInfo(DeviceInfo programInfo) {
    }

    @Override
    public void refreshProgram(ProgramInfo programInfo) {

    }

    @Override
    public void refreshProgramByUrl(LibraryProgramInfo libraryProgramInfo) {

    }

    @Override
    public void reFreshProgramList(List<ProgramListInfo> infos) {

    }

    @Override
    public void refreshQrCode(Bitmap bitmap) {
        // A null bitmap leaves the placeholder image and its background unchanged. The white
        // background goes in only once a real code arrives.
        if (bitmap != null) {
            mQrCodeImage.setImageBitmap(bitmap);
            mQrCodeImage.setBackgroundResource(R.color.white);
        }
    }

    @Override
    public void setPresenter(ProgramContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dlg_positive:
                // addLibrary runs only when the JSON argument is non-empty, but the dialog is
                // dismissed either way, so a confirm with no JSON simply closes it.
                String json = (String) getArguments().get(KEY_JSON);
                if (!TextUtils.isEmpty(json)) {
                    mPresenter.addLibrary(json);
                }
                dismiss();
                break;
            case R.id.dlg_negative:
                dismiss();
                break;
            default:
                break;
        }
    }

}
