/*
 * Shows a large QR code in a full-screen translucent dialog over the app's background. The
 * presenter is attached through setPresenter and started on each resume when one is set. It then
 * delivers the bitmap through refreshQrcode, which turns the code area white and shows the logo.
 */
package com.belnelia.tvliveremote.pages.portal;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belnelia.base.util.CommonUtil;
import com.belnelia.tvliveremote.R;

public class QRCodeFragment extends DialogFragment implements QRCodeContract.View {

    private ImageView mQRCodeBigImage;
    private ImageView mQRCodeLogo;
    private RelativeLayout mQRCodeLayout;
    private QRCodeContract.Presenter mPresenter;

    public static QRCodeFragment newInstance() {
        QRCodeFragment qrCodeFragment = new QRCodeFragment();
        return qrCodeFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_qrcode, container, false);
        // Draws the app's background image behind the translucent dialog.
        root.setBackground(CommonUtil.getAppBackGround());
        mQRCodeLayout = (RelativeLayout) root.findViewById(R.id.qr_code_big_layout);
        mQRCodeBigImage = (ImageView) root.findViewById(R.id.qr_code_big);
        mQRCodeLogo = (ImageView) root.findViewById(R.id.code_logo_big);
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starting only when a presenter has been set lets the dialog open without one.
        if (mPresenter != null)
            mPresenter.start();
    }

    @Override
    public void setPresenter(@NonNull QRCodeContract.Presenter presenter) {
        mPresenter = presenter;
    }

    @Override
    public void refreshQrcode(final Bitmap qrCode) {
        // Relies on the views bound in onCreateView, so this must only be called after the view
        // has been created.
        mQRCodeLayout.setBackgroundColor(Color.WHITE);
        mQRCodeBigImage.setImageBitmap(qrCode);
        mQRCodeLogo.setVisibility(View.VISIBLE);
    }
}
