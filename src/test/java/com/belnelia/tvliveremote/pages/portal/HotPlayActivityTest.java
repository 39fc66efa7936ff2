/*
 * Builds HotPlayActivity against the stub server and checks three things: the hot column it
 * requests, the first poster's name and description, and the detail screen a poster click starts.
 * Finally it asks StandIn whether the closed screen keeps requesting link codes.
 */
package com.belnelia.tvliveremote.pages.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.belnelia.start.Loopers;
import com.belnelia.stub.StubServer;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.StandIn;
import com.belnelia.tvliveremote.pages.portal.newPages.VideoDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/**
 * The hot list shows the stand-in's hot column and ENTER on a poster opens its video detail.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class HotPlayActivityTest {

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
    public void showsTheHotColumnAndOpensTheDetailOfTheClickedPoster() throws Exception {
        ActivityController<HotPlayActivity> controller =
                Robolectric.buildActivity(HotPlayActivity.class).setup();
        HotPlayActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.list);
        // The hot column in the stub data has six entries, so the adapter must reach that count.
        Loopers.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 6);
        // The request must carry columnCode=hot_list_lektv; a different column would not be caught
        // by the count alone.
        assertTrue(StandIn.served(server, "/depg/getBannerPrograms", "columnCode=hot_list_lektv"));

        // The first poster takes the selection: its name and description are shown.
        TextView name = activity.findViewById(R.id.video_name);
        // Selecting the first poster is asynchronous, so the test polls the name view.
        Loopers.until(() -> "山河故人".equals(name.getText().toString()));
        assertEquals("一座小城里三代人的故事。",
                ((TextView) activity.findViewById(R.id.video_desc)).getText().toString().trim());

        // Position 1 must be laid out before its view can be clicked.
        Loopers.until(() -> list.findViewHolderForAdapterPosition(1) != null);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(VideoDetailActivity.class.getName(), started.getComponent().getClassName());
        // Position 1 is the second poster, whose asset id in the stub data is p2001.
        assertEquals("p2001", started.getStringExtra("assetId"));
        assertEquals("hot", started.getStringExtra("fromType"));
        // Closed, the screen asks for no more link codes.
        assertFalse(StandIn.asksLinkCodeAfterClose(server, controller));
    }
}
