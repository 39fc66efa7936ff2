/*
 * Runs VideoActivity under Robolectric against a local StubServer and checks six things: playback,
 * the title text, remote keys, broadcast commands, play history, decoder switching from the menu
 * and falling back to another live source. setUp serves stubs/data, points the app and the media
 * host at that server, and clears the player singleton. tearDown stops the server and clears the
 * player and the LiveManager singleton. Helpers launch the activity, send key pairs followed by a
 * short idle of the main looper, read the title view and send broadcasts scoped to the package.
 * Tests wait on conditions with Loopers.until instead of sleeping for fixed times.
 */
package com.belnelia.tvliveremote.pages.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.belnelia.base.util.DESCoder;
import com.belnelia.base.util.SPUtil;
import com.belnelia.start.Loopers;
import com.belnelia.start.MediaHost;
import com.belnelia.start.StartApp;
import com.belnelia.stub.StubServer;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.mplayer.PlayerManager;
import com.belnelia.tvliveremote.mplayer.Players;
import com.belnelia.tvliveremote.mplayer.layer.Progresslayer;
import com.belnelia.tvliveremote.pages.StandIn;
import com.belnelia.tvliveremote.pages.launcher.adapter.SeqNumAdapter;
import com.belnelia.tvliveremote.pages.launcher.model.dto.PlayHistoryBean;
import com.belnelia.tvliveremote.pages.launcher.provider.PlayHistoryManager;
import com.belnelia.tvliveremote.pages.live.manager.LiveManager;
import com.belnelia.tvliveremote.pages.portal.model.LibraryVideoInfo;
import com.belnelia.tvliveremote.pages.portal.model.SourceInfo;
import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class VideoActivityTest {

    /**
     * Gives the watchdog test a writable copy of the data; JUnit deletes the folder after each
     * test.
     */
    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    /**
     * The watchdog test replaces this server with one built on edited data, so tearDown stops
     * whichever server is current.
     */
    private StubServer server;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(new File("stubs/data")).start();
        StartApp.pointAtServer(server);
        MediaHost.install(server);
        // Clears any player an earlier test left before this test's activity builds one.
        Players.reset();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // The next test (of any class) builds its own player and live plugin.
        Players.reset();
        forgetLiveManager();
    }

    /**
     * Reads the static field mLiveManager by reflection and sets it to null, so the next use
     * cannot reuse an instance from earlier. Passing null as the target works only because the
     * field is static. A rename of the field makes this throw NoSuchFieldException.
     */
    private static void forgetLiveManager() throws ReflectiveOperationException {
        Field live = LiveManager.class.getDeclaredField("mLiveManager");
        live.setAccessible(true);
        live.set(null, null);
    }

    private static PlayerManager player() {
        return PlayerManager.getInstance();
    }

    private static VideoActivity open(Intent intent) {
        return Robolectric.buildActivity(VideoActivity.class, intent).setup().get();
    }

    /**
     * Sends a down and up pair the way a remote does. It then advances the main looper by 50 ms so
     * that work the key posts, such as the seek on release, runs before the caller checks state.
     */
    private static void press(Activity activity, int keyCode) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, keyCode));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.title_text)).getText().toString();
    }

    /**
     * setPackage aims the intent at this app's package, so only the app's own receivers get it.
     */
    private static void send(Activity activity, Intent intent) {
        activity.sendBroadcast(intent.setPackage(activity.getPackageName()));
    }

    /**
     * Carries only the url extra, the stub's HLS playlist; tests add title extras where they need
     * them.
     */
    private Intent movie() {
        return new Intent().putExtra("url", server.baseUrl() + "/files/player/movie1.m3u8");
    }

    @Test
    public void pickedEpisodeResolvesItsShortUrlPlaysWithTitleObeysKeysAndBroadcastsAndIsInHistory()
            throws Exception {
        // A bare Activity acts as the launching screen; its shadow records the intent that the
        // adapter's click starts.
        Activity library = Robolectric.buildActivity(Activity.class).setup().get();
        Gson gson = new Gson();
        SeqNumAdapter episodes = new SeqNumAdapter(library, 1);
        // The href is a short URL with tinyurl=true. The assertion on the server's request log
        // then shows the player resolved it before playing.
        episodes.setDatas(Collections.singletonList(gson.fromJson("{\"href\":\"" + server.baseUrl()
                + "/short/movie1?tinyurl=true\",\"desc\":\"第 1 集\"}", SourceInfo.class)));
        // The movieId and name given here show up again in the title and in the play history
        // checked at the end.
        episodes.onItemClick(0, gson.fromJson("{\"movieId\":\"m1\",\"name\":\"示例影片\"}", LibraryVideoInfo.class));
        VideoActivity activity = open(shadowOf(library).getNextStartedActivity());
        final Progresslayer bar = (Progresslayer) activity.findViewById(R.id.progressLayer);

        // Waits for both playback and a bar maximum. The maximum is 600, and the seek check below
        // compares bar progress 120 with position 120_000 ms, so the bar counts seconds.
        Loopers.until(() -> player().isPlaying() && bar.getMax() > 0);
        assertTrue(server.requests().contains("GET /short/movie1?tinyurl=true"));
        // The title joins the video name and the episode desc with four spaces; the desc "第 1 集"
        // appears without its inner spaces.
        assertEquals("示例影片    第1集", title(activity));
        assertEquals(600, bar.getMax());

        // RIGHT steps the bar 10 s on; its release seeks there.
        press(activity, KeyEvent.KEYCODE_DPAD_RIGHT);
        // Positions are in milliseconds, so 10_000 is the 10-second step of one RIGHT.
        Loopers.until(() -> player().getCurrentPosition() >= 10_000 && player().isPlaying());

        // Centre pauses and resumes.
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        // No wait is needed here because press has already idled the looper.
        assertFalse(player().isPlaying());
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);
        assertTrue(player().isPlaying());

        // The remote's broadcasts.
        send(activity, new Intent("com.belnelia.video.pause"));
        Loopers.until(() -> !player().isPlaying());
        send(activity, new Intent("com.belnelia.video.resume"));
        Loopers.until(() -> player().isPlaying());
        // seekTime is in seconds: 120 becomes the 120_000 ms position and a bar progress of at
        // least 120.
        send(activity, new Intent("com.belnelia.video.seek").putExtra("seekTime", 120));
        Loopers.until(() -> player().getCurrentPosition() >= 120_000 && player().isPlaying());
        assertTrue(bar.getProgress() >= 120);

        // History is written asynchronously, so the test polls until the list is no longer empty.
        Loopers.until(() -> !PlayHistoryManager.getCacheHistory(1).isEmpty());
        PlayHistoryBean history = PlayHistoryManager.getCacheHistory(1).get(0);
        assertEquals("示例影片", history.getVideoInfo().getName());
    }

    @Test
    public void libraryNameEncodedForThePlayerIsShownDecoded() throws Exception {
        // The name is passed through DESCoder.ebotongEncrypto; the title view must show the
        // decoded text.
        VideoActivity activity = open(movie().putExtra("libraryVideoName",
                DESCoder.getInstance().ebotongEncrypto("云媒体库影片")));

        assertEquals("云媒体库影片", title(activity));
    }

    @Test
    public void menuSwitchesTheDecoderAndPlaybackGoesOn() throws Exception {
        // The player type is preset before the activity opens so playback starts on the IJK
        // autocodec player.
        SPUtil.putInt("playerType", PlayerManager.TYPE_IJK_AUTOCODEC);
        VideoActivity activity = open(movie().putExtra("title", DESCoder.getInstance().ebotongEncrypto("影片")));
        Loopers.until(() -> player().isPlaying());
        assertEquals(PlayerManager.TYPE_IJK_AUTOCODEC, player().getPlayerType());

        press(activity, KeyEvent.KEYCODE_MENU);
        final ListView models = (ListView) activity.findViewById(R.id.model_list);
        // The menu list fills after the key, so the test waits for its three entries.
        Loopers.until(() -> models.getCount() == 3);
        // The decoders open to the left of the menu; the second is the hardware one.
        press(activity, KeyEvent.KEYCODE_DPAD_LEFT);
        press(activity, KeyEvent.KEYCODE_DPAD_DOWN);
        press(activity, KeyEvent.KEYCODE_DPAD_CENTER);

        Loopers.until(() -> player().getPlayerType() == PlayerManager.TYPE_ANDROID && player().isPlaying());
        // The choice is saved under the same "playerType" key the test preset.
        assertEquals(PlayerManager.TYPE_ANDROID, SPUtil.getInt("playerType", 0));
    }

    @Test
    public void watchdogSwitchesALiveChannelToItsNextSource() throws Exception {
        // The data, with the first of channel 1301's three sources pointing at nothing.
        server.stop();
        File data = StandIn.copyOfData(temp.newFolder("data"));
        Path channels = data.toPath().resolve("liveapi/channels.json");
        String table = new String(Files.readAllBytes(channels), StandardCharsets.UTF_8);
        String first = "/files/live/stream.m3u8?channel=1301&stream=1";
        // Confirms the first source URL is present. Without it the replace below would change
        // nothing and the test would fail later, far from the cause.
        assertTrue(table.contains(first));
        Files.write(channels, table.replace(first, "/files/live/none.m3u8?channel=1301&stream=1")
                .getBytes(StandardCharsets.UTF_8));
        server = new StubServer(data).start();
        MediaHost.install(server);
        forgetLiveManager();
        // Sends live API calls to the new server, whose channel table has the broken first source.
        SPUtil.putString("liveapi_url", server.baseUrl() + "/liveapi");

        // Times are in epoch seconds; the window runs from 600 seconds before now to 1200 seconds
        // after it.
        long now = System.currentTimeMillis() / 1000;
        open(new Intent().putExtra("channelId", 1301).putExtra("startTime", now - 600)
                .putExtra("endTime", now + 1200).putExtra("title", DESCoder.getInstance().ebotongEncrypto("新闻")));
        // Waits until the player has actually asked for the dead source before the clock is
        // advanced.
        Loopers.until(() -> server.requests().stream().anyMatch(r -> r.contains("none.m3u8")));
        // No start within 20 s (or the player's error) moves to the next source.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        Loopers.until(() -> player().isPlaying());
        assertTrue(server.requests().stream().anyMatch(r -> r.contains("stream.m3u8?channel=1301&stream=2")));
        // The toast names source 2, the one the watchdog moved to.
        assertEquals("正在为你切换为播放源2...", ShadowToast.getTextOfLatestToast());
    }
}
