/*
 * Drives the DLNA renderer from the control-point side, against a StubServer serving stubs/data.
 * setUp points the app and MediaHost at that server and gives each test a fresh PlayerManager. It
 * also registers a created PlayerService's binder for binding, drops any leftover DlnaManager
 * singleton and runs DlnaServer, whose manager then reports the port the tests send to. Each test
 * posts UPnP actions through control(), then checks the started activity intents, the player, the
 * music stream volume or the seek broadcasts. tearDown stops the renderer before the server and
 * restores the Robolectric property cleared in setUp.
 */
package com.belnelia.tvliveremote.dlna;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

import com.belnelia.base.util.DESCoder;
import com.belnelia.start.Loopers;
import com.belnelia.start.MediaHost;
import com.belnelia.start.StartApp;
import com.belnelia.stub.StubServer;
import com.belnelia.tvliveremote.mplayer.PlayerManager;
import com.belnelia.tvliveremote.mplayer.PlayerService;
import com.belnelia.tvliveremote.mplayer.Players;
import com.belnelia.tvliveremote.pages.player.ImageActivity;
import com.belnelia.tvliveremote.pages.player.VideoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class DlnaManagerTest {

    /**
     * control() joins these service types with "#" and the action name, as in
     * "urn:schemas-upnp-org:service:AVTransport:1#Play".
     */
    private static final String AV_TRANSPORT = "urn:schemas-upnp-org:service:AVTransport:1";
    private static final String RENDERING_CONTROL = "urn:schemas-upnp-org:service:RenderingControl:1";

    private StubServer server;
    private Application app;
    private int port;
    /**
     * Holds the previous value of robolectric.bindRealServices, or null if it was unset; tearDown
     * puts it back only when it is non-null.
     */
    private String realServices;

    @Before
    public void setUp() throws Exception {
        server = new StubServer(new File("stubs/data")).start();
        StartApp.pointAtServer(server);
        MediaHost.install(server);
        Players.reset();
        app = RuntimeEnvironment.getApplication();
        // The system binds DlnaManager to the player service it starts.
        realServices = System.clearProperty("robolectric.bindRealServices");
        // bindService calls for the PlayerService component are answered with the binder of a
        // PlayerService built and created here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class),
                Robolectric.buildService(PlayerService.class).create().get().onBind(new Intent()));
        // The DlnaManager singleton is static and outlives the test's application. A leftover one
        // has its renderer stopped and is cleared, so getInstance builds a new one for this test.
        Field manager = DlnaManager.class.getDeclaredField("mDlnaManager");
        manager.setAccessible(true);
        if (manager.get(null) != null) {
            ((DlnaManager) manager.get(null)).stopMediaRenderer();
        }
        manager.set(null, null);
        // run() is called directly on the test thread, so the port can be read as soon as it
        // returns.
        new DlnaServer().run();
        port = DlnaManager.getInstance().getDlnaPort();
    }

    @After
    public void tearDown() throws Exception {
        DlnaManager.getInstance().stopMediaRenderer();
        server.stop();
        Players.reset();
        if (realServices != null) {
            System.setProperty("robolectric.bindRealServices", realServices);
        }
    }

    /** A phone's control action to the renderer; answers its status and answer. */
    private String control(String service, String action, String arguments) throws Exception {
        // The one renderer instance is addressed as InstanceID 0, ahead of the action's own
        // arguments. The answer begins with the HTTP status, which the "200 " checks rely on.
        return MediaHost.control(port, service + "#" + action, "<InstanceID>0</InstanceID>" + arguments);
    }

    /**
     * A non-greedy match of the first element with that name, returning its raw text, or null when
     * the element is absent. For example, "<RelTime>00:01:30</RelTime>" with "RelTime" gives
     * "00:01:30".
     */
    private static String out(String answer, String argument) {
        Matcher matcher = Pattern.compile("<" + argument + ">(.*?)</" + argument + ">").matcher(answer);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static String metaData(String title, String upnpClass) {
        String didl = "<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\""
                + " xmlns:dc=\"http://purl.org/dc/elements/1.1/\" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">"
                + "<item id=\"1\" parentID=\"0\" restricted=\"1\"><dc:title>" + title + "</dc:title><upnp:class>"
                + upnpClass + "</upnp:class></item></DIDL-Lite>";
        // "&" is escaped first so the entities made by the later replacements are not escaped
        // again. The DIDL-Lite document thus travels as text inside the CurrentURIMetaData
        // argument.
        return "<CurrentURIMetaData>" + didl.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;") + "</CurrentURIMetaData>";
    }

    /**
     * Read afresh on each call, because Players.reset replaces the singleton between tests.
     */
    private static PlayerManager player() {
        return PlayerManager.getInstance();
    }

    @Test
    public void controlPointPlaysSeeksPausesAsksSetsVolumeStopsAndShowsAnImage() throws Exception {
        // A videoItem URI opens VideoActivity with the title extra in encoded form, hence the
        // ebotongDecrypto call below.
        String answer = control(AV_TRANSPORT, "SetAVTransportURI", "<CurrentURI>" + server.baseUrl()
                + "/files/player/movie1.m3u8</CurrentURI>" + metaData("推送的影片", "object.item.videoItem.movie"));
        assertTrue(answer, answer.startsWith("200 "));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("推送的影片", DESCoder.getInstance().ebotongDecrypto(started.getStringExtra("title")));
        // Building the activity from the captured intent is what starts playback; the renderer
        // only asked for the screen.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, started).setup().get();
        Loopers.until(() -> player().isPlaying());

        // REL_TIME 00:01:30 is 90 s, so the player position must reach 90 000 ms.
        control(AV_TRANSPORT, "Seek", "<Unit>REL_TIME</Unit><Target>00:01:30</Target>");
        Loopers.until(() -> player().getCurrentPosition() >= 90_000 && player().isPlaying());

        control(AV_TRANSPORT, "Pause", "");
        Loopers.until(() -> !player().isPlaying());
        assertEquals("PAUSED_PLAYBACK", out(control(AV_TRANSPORT, "GetTransportInfo", ""), "CurrentTransportState"));
        answer = control(AV_TRANSPORT, "GetPositionInfo", "");
        assertEquals("00:10:00", out(answer, "TrackDuration"));
        // Only the tens of seconds are checked, so any position from 00:01:30 to 00:01:39 passes.
        assertTrue(answer, out(answer, "RelTime").startsWith("00:01:3"));
        // A second Pause while paused resumes playback, as the PLAYING state below shows.
        control(AV_TRANSPORT, "Pause", "");
        Loopers.until(() -> player().isPlaying());
        assertEquals("PLAYING", out(control(AV_TRANSPORT, "GetTransportInfo", ""), "CurrentTransportState"));

        // 40 % of the 15 steps of the music stream.
        control(RENDERING_CONTROL, "SetVolume", "<Channel>Master</Channel><DesiredVolume>40</DesiredVolume>");
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // 40 % of 15 steps is 6. GetVolume then reports the percentage 40, not the step.
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals("40", out(control(RENDERING_CONTROL, "GetVolume", "<Channel>Master</Channel>"), "CurrentVolume"));

        control(AV_TRANSPORT, "Stop", "");
        // Stop finishes the video screen, not only the player.
        Loopers.until(video::isFinishing);

        String image = server.baseUrl() + "/files/player/photo1.png";
        control(AV_TRANSPORT, "SetAVTransportURI", "<CurrentURI>" + image + "</CurrentURI>"
                + metaData("照片", "object.item.imageItem.photo"));
        // An imageItem class opens ImageActivity, with the URI as its url extra.
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(image, started.getStringExtra("url"));
    }

    @Test
    public void aUriWithoutMetaDataPlaysAndAnImageWithoutTitleIsShown() throws Exception {
        String url = server.baseUrl() + "/files/player/movie1.m3u8";
        // Empty metadata still opens the video screen, carrying the URI unchanged.
        String answer = control(AV_TRANSPORT, "SetAVTransportURI", "<CurrentURI>" + url + "</CurrentURI>"
                + "<CurrentURIMetaData></CurrentURIMetaData>");
        assertTrue(answer, answer.startsWith("200 "));
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(url, started.getStringExtra("url"));

        String image = server.baseUrl() + "/files/player/photo1.png";
        control(AV_TRANSPORT, "SetAVTransportURI", "<CurrentURI>" + image + "</CurrentURI>"
                + metaData("照片", "object.item.imageItem.photo").replace("&lt;dc:title&gt;照片&lt;/dc:title&gt;", ""));
        started = shadowOf(app).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(image, started.getStringExtra("url"));
    }

    @Test
    public void seekTargetsInHoursMinutesSecondsAreSentAsSecondsOthersAreDropped() throws Exception {
        final List<Integer> seeks = new CopyOnWriteArrayList<>();
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // -1 marks a broadcast that carries no seekTime extra.
                seeks.add(intent.getIntExtra("seekTime", -1));
            }
        }, new IntentFilter("com.belnelia.video.seek"));

        // ABS_TIME 01:02:03.500 becomes 1·3600 + 2·60 + 3 = 3723 s, with the fraction dropped.
        control(AV_TRANSPORT, "Seek", "<Unit>ABS_TIME</Unit><Target>01:02:03.500</Target>");
        // "12:30" has only two fields, so it is expected to produce no broadcast, like the
        // TRACK_NR target after it.
        control(AV_TRANSPORT, "Seek", "<Unit>ABS_TIME</Unit><Target>12:30</Target>");
        control(AV_TRANSPORT, "Seek", "<Unit>TRACK_NR</Unit><Target>3</Target>");
        control(AV_TRANSPORT, "Seek", "<Unit>REL_TIME</Unit><Target>00:00:07</Target>");

        // Exactly two broadcasts are expected, in the order sent: 3723 from the first target and 7
        // from REL_TIME 00:00:07.
        Loopers.until(() -> seeks.size() == 2);
        assertEquals(3723, (int) seeks.get(0));
        assertEquals(7, (int) seeks.get(1));
    }
}
