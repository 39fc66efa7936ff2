/*
 * Tests ImageActivity on a 320x180 PNG served by a StubServer. It waits until the hint layout
 * shows, then sends arrow keys and reads the size of the bitmap the ImageView holds after each
 * one. UP and DOWN scale the picture in steps, and RIGHT rotates it.
 */
package com.belnelia.tvliveremote.pages.player;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.belnelia.start.Loopers;
import com.belnelia.stub.StubServer;
import com.belnelia.tvliveremote.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * Native graphics make the PNG really decode, so bitmaps carry their true pixel sizes.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(new File("stubs/data")).start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static String size(ImageView image) {
        // Measures the bitmap the activity set, not the view, so each key's scaling or rotation
        // shows directly.
        Bitmap shown = ((BitmapDrawable) image.getDrawable()).getBitmap();
        return shown.getWidth() + "x" + shown.getHeight();
    }

    private static void press(ImageActivity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
    }

    @Test
    public void pushedImageShowsThenZoomsAndRotatesWithTheKeys() throws Exception {
        // A 320x180 picture.
        ImageActivity activity = Robolectric.buildActivity(ImageActivity.class, new Intent()
                .putExtra("url", server.baseUrl() + "/files/player/photo1.png")).setup().get();
        final View hints = activity.findViewById(R.id.hint_layout);
        // The hints appear once the picture has loaded, and the drawable is only read after that.
        Loopers.until(() -> hints.getVisibility() == View.VISIBLE);
        ImageView image = (ImageView) activity.findViewById(R.id.image);

        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        // One UP scales by 1.2: 320x180 becomes 384x216.
        assertEquals("384x216", size(image));
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // Two DOWN presses take the scale from 1.2 to 1.0 and then to 0.8, giving 256x144.
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // Zooming out shrinks the whole picture.
        assertEquals("256x144", size(image));
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Rotation gives the 320x180 original with its sides swapped, not the 256x144 zoomed one.
        assertEquals("180x320", size(image));
    }
}
