/*
 * Tests LiveActivity end to end. It sends key presses and clicks, then watches the stream requests
 * that LiveHost records for the current test. The setup method calls LiveHost.start, which marks
 * the server's request count, so LiveHost.streams() and lastStream() see only this test's
 * requests. Time-based behaviour uses the paused main looper's clock: idle() advances it to fire
 * the activity's delayed work, such as source switching and the history and favourite recording.
 */
package com.belnelia.tvliveremote.pages.live.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelia.base.util.SKTimeUtils;
import com.belnelia.start.Loopers;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.mplayer.PlayerManager;
import com.belnelia.tvliveremote.pages.live.LiveHost;
import com.belnelia.tvliveremote.pages.live.model.dto.ChannelInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.EpgInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.ProgramInfo;
import com.belnelia.tvliveremote.pages.provider.EpgProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;
import java.util.List;

/**
 * Live TV: LiveActivity started as the launcher starts it, on the server stand-in's iEPG
 * channels (stubs/data/iepg) and live plugin channels (stubs/data/liveapi). iEPG channel 102
 * (CCTV-2, plugin 1302) is the last of group 央视; 201 (东方卫视, plugin 1401) the first of 卫视;
 * 101 (CCTV-1, plugin 1301) has three plugin streams.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveActivityTest {

    @Before
    public void setUp() throws Exception {
        LiveHost.start();
    }

    /**
     * Passes the channel id and plugin code the way the launcher does. It returns only after
     * stream 1 of that code has been requested, so every test begins with playback started.
     */
    private LiveActivity start(int channelId, String channelCode) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)
                .putExtra("extra_channel_id", channelId)
                .putExtra("extra_channel_code", channelCode);
        LiveActivity activity = Robolectric.buildActivity(LiveActivity.class, intent).setup().get();
        awaitStream("channel=" + channelCode + "&stream=1");
        return activity;
    }

    /**
     * Rewraps a timeout with the list of streams actually requested, so a failure shows where
     * zapping went.
     */
    private static void awaitStream(final String stream) throws Exception {
        try {
            Loopers.until(() -> stream.equals(LiveHost.lastStream()));
        } catch (AssertionError e) {
            throw new AssertionError("no " + stream + " after " + LiveHost.streams());
        }
    }

    private static void press(LiveActivity activity, int keyCode) {
        // Sends down and up with the same timestamp and a repeat count of 0, as one short press.
        long now = SystemClock.uptimeMillis();
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, keyCode, 0));
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_UP, keyCode, 0));
    }

    private static void idle(long millis) {
        // Advances the main looper's clock by millis and runs every task that falls due in that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Plays the channel asked; UP and DOWN zap across the group boundary; BACK x3 leaves. */
    @Test
    public void playsChannelAskedAndZapsAcrossGroups() throws Exception {
        LiveActivity activity = start(102, "1302");
        assertEquals("102 CCTV-2", ((TextView) activity.findViewById(R.id.channelName)).getText().toString());

        // UP from 102, the last channel of its group, moves to the next channel, 201, in the next
        // group.
        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        awaitStream("channel=1401&stream=1");
        assertEquals("201 东方卫视", ((TextView) activity.findViewById(R.id.channelName)).getText().toString());

        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        awaitStream("channel=1302&stream=1");

        // The first BACK of three. After the second, the exit prompt is the latest toast and the
        // activity stays; the third, 500 ms later, finishes it.
        press(activity, KeyEvent.KEYCODE_BACK);
        idle(500);
        Thread.sleep(5); // the BACK count reads the wall clock: the toast needs a later millisecond
        press(activity, KeyEvent.KEYCODE_BACK);
        assertEquals("再按一次返回键退出播放", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        idle(500);
        press(activity, KeyEvent.KEYCODE_BACK);
        assertTrue(activity.isFinishing());
    }

    /** OK lists groups, channels and today's programmes; choosing a channel plays it. */
    @Test
    public void okListShowsGroupsChannelsProgrammesAndPlaysChoice() throws Exception {
        final LiveActivity activity = start(102, "1302");
        // The centre key opens the fragment tagged "ok list".
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // Also waits for the provider to know 102's current programme, because it is read again
        // below.
        Loopers.until(() -> {
            OkListFragment list = (OkListFragment) activity.getSupportFragmentManager().findFragmentByTag("ok list");
            return list != null && list.getView() != null && list.getView().findViewById(R.id.okList).isShown()
                    && ((ListView) list.getView().findViewById(R.id.live_epg)).getCount() > 0
                    && EpgProvider.getInstance().getCurrentProgram(102, SKTimeUtils.getDateSS(new Date())) != null;
        });
        View view = activity.getSupportFragmentManager().findFragmentByTag("ok list").getView();
        ListView groups = view.findViewById(R.id.live_group);
        ListView channels = view.findViewById(R.id.live_channel);
        ListView programmes = view.findViewById(R.id.live_epg);
        // There are two groups; the first is selected because channel 102 belongs to it.
        assertEquals(2, groups.getCount());
        assertEquals(0, groups.getSelectedItemPosition());
        assertEquals(2, channels.getCount());
        assertEquals("CCTV-2", ((ChannelInfo) channels.getItemAtPosition(1)).getChannelName());
        // Row 1 is selected because it is the channel playing, CCTV-2.
        assertEquals(1, channels.getSelectedItemPosition());
        ProgramInfo now = EpgProvider.getInstance().getCurrentProgram(102, SKTimeUtils.getDateSS(new Date()));
        assertEquals(now.getEventName(),
                ((ProgramInfo) programmes.getItemAtPosition(programmes.getSelectedItemPosition())).getEventName());

        // Row 0 is channel 101, whose plugin code 1301 is then requested. The list closes after
        // the choice.
        channels.performItemClick(channels, 0, 0);
        awaitStream("channel=1301&stream=1");
        Loopers.until(() -> activity.getSupportFragmentManager().findFragmentByTag("ok list") == null);
    }

    /** MENU lists the sources; choosing one plays it. */
    @Test
    public void settingsChangeTheSource() throws Exception {
        final LiveActivity activity = start(101, "1301");
        // MENU opens the fragment tagged "settings".
        press(activity, KeyEvent.KEYCODE_MENU);
        // Three rows, one for each of channel 101's plugin streams.
        Loopers.until(() -> {
            SettingsFragment settings = (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("settings");
            return settings != null && settings.getView() != null
                    && ((RecyclerView) settings.getView().findViewById(R.id.live_setting_content)).getChildCount() == 3;
        });
        RecyclerView content = activity.getSupportFragmentManager().findFragmentByTag("settings").getView()
                .findViewById(R.id.live_setting_content);
        assertEquals("视频源2", ((TextView) content.getChildAt(1).findViewById(R.id.title)).getText().toString());

        // Row 1 is the second source, so stream=2 is requested.
        content.getChildAt(1).performClick();
        awaitStream("channel=1301&stream=2");
        Loopers.until(() -> activity.getSupportFragmentManager().findFragmentByTag("settings") == null);
    }

    /** A failed source is switched away from after 1 s, and skipped when the channel is played again. */
    @Test
    public void failedSourceIsSkipped() throws Exception {
        LiveActivity activity = start(101, "1301");
        // Waits for real playback, then idles briefly, so the error arrives after the source had
        // started.
        Loopers.until(() -> PlayerManager.getInstance().isPlaying());
        idle(100);
        // Reports a player error straight to the activity, as the player's error callback would.
        activity.onError(null, 1, 0);
        awaitStream("channel=1301&stream=2");

        press(activity, KeyEvent.KEYCODE_DPAD_UP);
        awaitStream("channel=1302&stream=1");
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        // Waits until something other than 1302 stream 1 has been requested, that is, the stream
        // for the return to 101.
        Loopers.until(() -> !"channel=1302&stream=1".equals(LiveHost.lastStream()));
        List<String> streams = LiveHost.streams();
        // The request right after the last 1302 stream must be 1301's stream 2. Stream 1 is not
        // tried again because it failed earlier.
        assertEquals("channel=1301&stream=2", streams.get(streams.lastIndexOf("channel=1302&stream=1") + 1));
    }

    /** Without a channel asked or a history, the default channel plays; a failed source is left. */
    @Test
    public void defaultChannelSwitchesAFailedSource() throws Exception {
        // Neither extra is set, and each test calls LiveHost.start, so playback falls to the
        // default channel, 1301.
        LiveActivity activity = Robolectric.buildActivity(LiveActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)).setup().get();
        awaitStream("channel=1301&stream=1");
        Loopers.until(() -> PlayerManager.getInstance().isPlaying());
        idle(100);
        activity.onError(null, 1, 0);
        awaitStream("channel=1301&stream=2");
    }

    /**
     * Playing fills the EPG tables from the stand-in; the channel watched comes back as the
     * history after 5 s and as a favourite after 2 min.
     */
    @Test
    public void playingFillsEpgAndRecordsHistoryAndFavourite() throws Exception {
        start(102, "1302");
        // Prepared, as on a device long before the 8 s watchdog would replay the stream.
        Loopers.until(() -> PlayerManager.getInstance().isPlaying());
        final EpgProvider epg = EpgProvider.getInstance();
        // The tables are filled by background loading, so the test waits for both groups, two
        // channels each, and 102's current programme.
        Loopers.until(() -> epg.getGroups().size() == 2 && epg.getChannels(1001).size() == 2
                && epg.getChannels(1002).size() == 2
                && epg.getCurrentProgram(102, SKTimeUtils.getDateSS(new Date())) != null);

        // Five seconds of looper time records 102 as the history; no favourite exists yet at this
        // point.
        idle(5000);
        Loopers.until(() -> epg.getHistory() != null);
        assertEquals(102, epg.getHistory().getChannelInfo().getChannelID());
        assertTrue(epg.getFavourites().isEmpty());

        // After two more minutes on the same channel, it also becomes a favourite.
        idle(2 * 60 * 1000);
        Loopers.until(() -> !epg.getFavourites().isEmpty());
        EpgInfo favourite = epg.getFavourites().get(0);
        assertEquals("CCTV-2", favourite.getChannelInfo().getChannelName());
    }
}
