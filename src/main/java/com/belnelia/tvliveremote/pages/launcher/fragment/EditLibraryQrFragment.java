/*
 * Shows a QR code in a full-screen, translucent dialog and acts as the view side of the program
 * contract. Of that contract's callbacks, only refreshQrCode does anything; the others are empty.
 * A presenter must be supplied through setPresenter before the dialog resumes. Each resume then
 * asks the presenter for a QR code, and the resulting bitmap is drawn into the image view.
 */
package com.belnelia.tvliveremote.pages.launcher.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.portal.ProgramContract;
import com.belnelia.tvliveremote.pages.portal.model.DeviceInfo;
import com.belnelia.tvliveremote.pages.portal.model.LibraryProgramInfo;
import com.belnelia.tvliveremote.pages.portal.model.ProgramInfo;
import com.belnelia.tvliveremote.pages.portal.model.ProgramListInfo;

import java.util.List;

public class EditLibraryQrFragment extends DialogFragment implements ProgramContract.View {


    private ProgramContract.Presenter mPresenter;
    private ImageView mQrCodeImage;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public EditLibraryQrFragment() {

    }

    public static EditLibraryQrFragment newInstance() {
        Bundle args = new Bundle();
        EditLibraryQrFragment fragment = new EditLibraryQrFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the dialog title and applies a translucent full-screen theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_qr_library, container, false);
        mQrCodeImage = view.findViewById(R.id.qr_code);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (null != mPresenter) {
            // Requests the code with null content and a size taken from a width dimension. With no
            // presenter set, nothing is requested and the image stays empty.
            mPresenter.getQrCode(null, (int) getResources().getDimension(R.dimen.detail_hot_item_layout_width));
        }
    }

    @Override
    public void refreshDeviceInfo(DeviceInfo info) {

    }

    @Override
    public void refreshProgram(ProgramInfo programInfo) {

    }

    @Override
    public void reFreshProgramList(List<ProgramListInfo> programList) {

    }

    @Override
    public void refreshProgramByUrl(LibraryProgramInfo libraryProgramInfo) {

    }

    @Override
    public void refreshLinkcode(LinkCodeInfo linkCodeInfo) {

    }

    @Override
    public void refreshQrCode(Bitmap qrCode) {
        // A null bitmap is ignored; otherwise the code is drawn over a white background.
        if (qrCode != null) {
            mQrCodeImage.setImageBitmap(qrCode);
            mQrCodeImage.setBackgroundResource(R.color.white);
        }
    }

    @Override
    public void setPresenter(ProgramContract.Presenter presenter) {
        this.mPresenter = presenter;
    }
}
