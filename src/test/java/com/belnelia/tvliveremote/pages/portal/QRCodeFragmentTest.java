/*
 * Shows QRCodeFragment inside a HotPlayActivity and checks that its bitmap decodes back to the
 * link it was given. The presenter connects the dialog, GetQrcode, the link and a size taken from
 * a dimen resource. The test waits for the image, reduces the pixels to pure black and white and
 * decodes them with a ZXing QRCodeReader.
 */
package com.belnelia.tvliveremote.pages.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;

import com.belnelia.UseCaseHandler;
import com.belnelia.start.Loopers;
import com.belnelia.stub.StubServer;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.StandIn;
import com.belnelia.tvliveremote.pages.portal.usecase.GetQrcode;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.util.Collections;

/**
 * The big QR dialog shows the QR code of the link it is given.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class QRCodeFragmentTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsTheQrCodeOfTheLink() throws Exception {
        // HotPlayActivity acts only as a host that provides a support fragment manager.
        ActivityController<HotPlayActivity> controller = Robolectric.buildActivity(HotPlayActivity.class).setup();
        String link = server.baseUrl() + "/files/portal_ad.png";
        QRCodeFragment dialog = QRCodeFragment.newInstance();
        // The presenter is not kept in a variable; the test relies only on the dialog it was
        // given.
        new QRCodePresenter(UseCaseHandler.getInstance(), dialog, new GetQrcode(), link,
                (int) controller.get().getResources().getDimension(R.dimen.info_big_qrcode_size));
        dialog.show(controller.get().getSupportFragmentManager(), "qr");
        // The view and its drawable appear after the dialog shows, so both are polled.
        Loopers.until(() -> dialog.getView() != null
                && ((ImageView) dialog.getView().findViewById(R.id.qr_code_big)).getDrawable() != null);
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.code_logo_big).getVisibility());

        Bitmap qr = ((BitmapDrawable) ((ImageView) dialog.getView().findViewById(R.id.qr_code_big))
                .getDrawable()).getBitmap();
        // Reads every ARGB pixel of the bitmap, row by row.
        int[] pixels = new int[qr.getWidth() * qr.getHeight()];
        qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
        // Any pixel that is not exactly black becomes white, so the luminance source sees only two
        // levels.
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = pixels[i] == Color.BLACK ? Color.BLACK : Color.WHITE;
        }
        // The bitmap holds the code alone; read it as such (the finder-pattern search misreads a
        // few links' codes with a one-module margin).
        String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels))),
                Collections.singletonMap(DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
        // Only the prefix is checked, so the encoded text may go on past the link. The message
        // argument prints the decoded text on failure.
        assertTrue(text, text.startsWith(link));
        // Runs only when the assertions pass, so a failing run leaves the activity undestroyed.
        controller.pause().stop().destroy();
    }
}
