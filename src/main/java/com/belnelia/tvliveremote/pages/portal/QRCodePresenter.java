/*
 * Turns one fixed link and size into a QR bitmap through the GetQrcode use case and pushes it to
 * the view. The constructor registers this presenter with the view. Each start() sends a fresh
 * request, so calling it again redraws the code without touching earlier requests.
 */
package com.belnelia.tvliveremote.pages.portal;

import android.support.annotation.NonNull;

import com.belnelia.UseCaseDefaultCallback;
import com.belnelia.UseCaseHandler;
import com.belnelia.base.util.LogUtil;
import com.belnelia.tvliveremote.pages.portal.usecase.GetQrcode;

/**
 * Makes the QR code of one link at one size for a QRCodeContract.View. Each start() makes it
 * again.
 */
public class QRCodePresenter implements QRCodeContract.Presenter {

    private static final String TAG = "QRCodePresenter";

    private final UseCaseHandler mUseCaseHandler;

    private final QRCodeContract.View mView;

    private final GetQrcode mGetQrcode;

    private final String mContent;

    private final int mSize;

    public QRCodePresenter(@NonNull UseCaseHandler useCaseHandler, @NonNull QRCodeContract.View view,
                           @NonNull GetQrcode getQrcode, String content, int size) {
        mUseCaseHandler = useCaseHandler;
        mView = view;
        mGetQrcode = getQrcode;
        mContent = content;
        mSize = size;
        // Done last, after every field is set, so the view can call start() as soon as it receives
        // the presenter.
        mView.setPresenter(this);
    }

    @Override
    public void start() {
        mUseCaseHandler.execute(mGetQrcode, new GetQrcode.RequestValues(mContent, mSize),
                new UseCaseDefaultCallback<GetQrcode.ResponseValue>() {
                    @Override
                    public void onSuccess(GetQrcode.ResponseValue response) {
                        mView.refreshQrcode(response.getQrCode());
                    }

                    @Override
                    public void onError(Exception e) {
                        // On failure only a log line is written and the view is not called, so it
                        // keeps whatever it already shows.
                        LogUtil.e(TAG, "qr code of " + mContent + " failed: " + e);
                    }
                });
    }
}
