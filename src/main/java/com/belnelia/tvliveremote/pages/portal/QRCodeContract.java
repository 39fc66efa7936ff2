package com.belnelia.tvliveremote.pages.portal;

import android.graphics.Bitmap;

import com.belnelia.BasePresenter;
import com.belnelia.BaseView;

/**
 * Contract for the big QR dialog: the presenter makes the code, the view shows it.
 */
public interface QRCodeContract {

    interface View extends BaseView<Presenter> {

        void refreshQrcode(Bitmap qrCode);
    }

    interface Presenter extends BasePresenter {
    }
}
