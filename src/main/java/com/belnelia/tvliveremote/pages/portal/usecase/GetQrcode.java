package com.belnelia.tvliveremote.pages.portal.usecase;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.belnelia.UseCase;
import com.belnelia.base.util.CommonUtil;
import com.belnelia.base.util.SPUtil;

/**
 * Draws the QR code of an address (the QR server's "qrcode_request_url", the phone download
 * address or a poster's link) with this box's current link code ("mes_linkcode") added, so that
 * the phone that scans it pairs with this box. The code's background is transparent: the screens
 * lay it on white or on a poster.
 */
public class GetQrcode extends UseCase<GetQrcode.RequestValues, GetQrcode.ResponseValue> {

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        String content = requestValues.getUrl();
        String linkCode = SPUtil.getString("mes_linkcode", "");
        if (!TextUtils.isEmpty(linkCode)) {
            content = Uri.parse(content).buildUpon().appendQueryParameter("verifyCode", linkCode).build().toString();
        }
        Bitmap qrCode = CommonUtil.loadQRCode(content, requestValues.getSize(), 1, false);
        if (qrCode == null) {
            getUseCaseCallback().onError(new Exception("cannot draw the QR code of " + content));
        } else {
            getUseCaseCallback().onSuccess(new ResponseValue(qrCode));
        }
    }

    public static class RequestValues implements UseCase.RequestValues {
        private final String url;
        private final int size;

        public RequestValues(String url, int size) {
            this.url = url;
            this.size = size;
        }

        public String getUrl() {
            return url;
        }

        public int getSize() {
            return size;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final Bitmap qrCode;

        public ResponseValue(Bitmap qrCode) {
            this.qrCode = qrCode;
        }

        public Bitmap getQrCode() {
            return qrCode;
        }
    }
}
