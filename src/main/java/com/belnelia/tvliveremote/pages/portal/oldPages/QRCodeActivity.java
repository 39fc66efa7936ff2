/*
 * Shows a large QR code for the download URL read from the "qrcode_phone_dl_url" preference key.
 * Each resume queues a request on a work handler bound to one process-wide HandlerThread. That
 * thread polls the preference until it is non-empty, renders the bitmap, and posts it to the
 * main-thread handler, which sets the image and shows the logo. Pause drops any queued request and
 * pending UI post, but a request that is already polling keeps running on the work thread.
 */
package com.belnelia.tvliveremote.pages.portal.oldPages;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.belnelia.base.util.CommonUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.tvliveremote.R;

/**
 * 生成二维码
 */

public class QRCodeActivity extends Activity {

    private static final int MSG_REQUEST_QRCODE = 1;

    /**
     * Static, so one thread serves every instance of this activity for the life of the process; it
     * is started once when the class loads, before any MyHandler asks for its looper.
     */
    private static HandlerThread mHandlerThread = new HandlerThread("work");

    static {
        mHandlerThread.start();
    }

    private ImageView mQRCodeBigImage;
    private ImageView mQRCodeLogo;

    /**
     * Created during construction on the main thread, so it posts to the main looper; views are
     * touched only through it.
     */
    private Handler mHandler = new Handler();

    private Handler mWorkHandler = new MyHandler(mHandlerThread.getLooper());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams
                .FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_qrcode);
        mQRCodeBigImage = (ImageView) findViewById(R.id.qr_code_big);
        mQRCodeLogo = (ImageView) findViewById(R.id.code_logo_big);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mWorkHandler.sendEmptyMessage(MSG_REQUEST_QRCODE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWorkHandler.removeMessages(MSG_REQUEST_QRCODE);
        // Null clears every callback queued so far on the main handler; a render still running on
        // the work thread can post after this.
        mHandler.removeCallbacksAndMessages(null);
    }

    class MyHandler extends Handler {
        public MyHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REQUEST_QRCODE:
                    // Wait until the download url has been stored
                    String qrCodeUrl = SPUtil.getString("qrcode_phone_dl_url", "");
                    // Checks once a second and exits only on a non-empty value, so this thread and
                    // any request queued behind it wait until the key is set; an interrupt is only
                    // logged and the loop goes on.
                    while (TextUtils.isEmpty(qrCodeUrl)) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        qrCodeUrl = SPUtil.getString("qrcode_phone_dl_url", "");
                    }

                    // Rendered off the main thread, at the info_big_qrcode_size dimension
                    // truncated to whole pixels.
                    final Bitmap bigQrCode = CommonUtil.loadQRCode(qrCodeUrl, (int) getResources().getDimension(R.dimen
                            .info_big_qrcode_size), 1, true);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mQRCodeBigImage.setImageBitmap(bigQrCode);
                            mQRCodeLogo.setVisibility(View.VISIBLE);
                        }
                    });

                    break;
            }
        }
    }
}
