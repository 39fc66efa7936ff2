/*
 * Checks GetPlayUrlActivity against the server configured by StandIn.start. open() starts the
 * screen with a resource code and channel 101, and waits until the screen finishes. Each test then
 * reads what the screen started or toasted.
 */
package com.belnelia.tvliveremote.pages.launcher.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.belnelia.start.Loopers;
import com.belnelia.stub.StubServer;
import com.belnelia.tvliveremote.pages.StandIn;
import com.belnelia.tvliveremote.pages.player.VideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The play-URL screen asks the iEPG server for the channel's URL and hands it to the player.
 */
@RunWith(RobolectricTestRunner.class)
public class GetPlayUrlActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private GetPlayUrlActivity open(String resourceCode) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GetPlayUrlActivity.class)
                .putExtra("resourceCode", resourceCode).putExtra("channelId", 101);
        GetPlayUrlActivity activity = Robolectric.buildActivity(GetPlayUrlActivity.class, intent).setup().get();
        // The screen finishes on both success and failure, so this wait ends either way.
        Loopers.until(activity::isFinishing);
        return activity;
    }

    @Test
    public void fetchesTheUrlAndOpensThePlayer() throws Exception {
        open("res101");

        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        // The URL is the one the server answers for res101, with channel 101 in its query, passed
        // through unchanged.
        assertEquals(server.baseUrl() + "/files/ll_live.m3u8?channel=101", play.getStringExtra("url"));
        assertEquals(101, play.getIntExtra("channelId", 0));
    }

    @Test
    public void unknownChannelShowsTheFailureAndOpensNothing() throws Exception {
        open("nothing");

        // The test waits for the toast because it can come after the screen has finished.
        Loopers.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals("获取播放串失败，请稍后再试", ShadowToast.getTextOfLatestToast());
        // Shows that the failure followed a real request for that resource code.
        assertTrue(StandIn.served(server, "/iepg/getLivePlayURL", "resourceCode=nothing"));
    }
}
