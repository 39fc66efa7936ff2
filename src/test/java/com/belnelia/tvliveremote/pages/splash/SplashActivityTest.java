/*
 * Robolectric tests for SplashActivity with and without a cached ad image on disk. setUp starts
 * the StandIn server and deletes the cached file, so each test decides for itself whether the
 * image exists. Without it the launcher opens at once and the ad is downloaded for the next start;
 * with it the ad is shown and the launcher opens only after its display time.
 */
package com.belnelia.tvliveremote.pages.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.belnelia.base.util.Constants;
import com.belnelia.start.Loopers;
import com.belnelia.stub.StubServer;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.StandIn;
import com.belnelia.tvliveremote.pages.launcher.LauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The splash. The ad SDK stand-in has no ad, so the app's own cached ad runs.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private StubServer server;
    /**
     * The location the splash checks for a cached ad; it is deleted before each test so that no
     * test depends on another's download.
     */
    private final File cachedAd = new File(Constants.Ad.AD_FILE_PATH, "com_belnelia_ad.png");

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        cachedAd.delete();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void withoutCachedAdOpensHomeAtOnceAndCachesTheAd() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(LauncherActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        // The ad is fetched for the next start.
        Loopers.until(() -> StandIn.served(server, "/files/ll_splash_ad.png"));
        Loopers.until(cachedAd::exists);
    }

    @Test
    public void cachedAdShowsFiveSecondsThenHome() throws Exception {
        // The directory may not exist yet; the copy can't collide with an old file because setUp
        // deleted it.
        cachedAd.getParentFile().mkdirs();
        Files.copy(new File("stubs/data/files/ad.png").toPath(), cachedAd.toPath());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        assertEquals(View.VISIBLE, splash.findViewById(R.id.transition_ad).getVisibility());
        // After 4900 ms nothing has started; another 200 ms, 5100 in all, passes the five-second
        // display, and the launcher opens.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(LauncherActivity.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }
}
