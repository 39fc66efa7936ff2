/*
 * Robolectric tests of AppUrl against a local StubServer that serves files from stubs/data. The
 * first test points "iepg_url" at a closed port, so initUrls fails and a retry is scheduled on the
 * main looper. The setting is then moved to the stub and the clock advanced 5 seconds, after which
 * every server key must be stored. The second test checks that requestPlayerSO downloads the
 * player libraries and unpacks them into the app's data folder.
 */
package com.belnelia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.belnelia.BaseApplication;
import com.belnelia.base.util.SPUtil;
import com.belnelia.business.UtilService;
import com.belnelia.start.Loopers;
import com.belnelia.stub.StubServer;
import com.belnelia.tvliveremote.TVLiveService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.ServerSocket;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AppUrlTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test gets its own server instance, and tearDown stops it.
        server = new StubServer(new File("stubs/data")).start();
        // the main process reaches the network through UtilService, as TVLiveService binds it
        TVLiveService.iUtilInterface = Robolectric.buildService(UtilService.class).create().get().iUtilInterface;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void bootstrapRetriesAndStoresEveryServerKey() throws Exception {
        int deadPort;
        // Port 0 asks the OS for a free port, and closing the socket at once leaves that port with
        // nothing listening, so the first request is refused quickly instead of waiting for a
        // timeout.
        try (ServerSocket socket = new ServerSocket(0)) {
            deadPort = socket.getLocalPort();
        }
        SPUtil.putString("iepg_url", "http://127.0.0.1:" + deadPort + "/iepg");
        AppUrl.initUrls();
        // refused: the retry is scheduled
        Loopers.until(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis()
                > SystemClock.uptimeMillis());
        // ynm_url still being empty shows that the refused attempt stored nothing for that key.
        assertTrue(SPUtil.getString("ynm_url", "").isEmpty());

        // the server comes up; the retry 5 s later reads the setting again
        SPUtil.putString("iepg_url", server.baseUrl() + "/iepg");
        // Advancing the main looper clock 5 seconds runs the scheduled retry, which reads iepg_url
        // again and so reaches the stub this time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The retry's answer arrives asynchronously, so the test polls until ynm_url is filled.
        Loopers.until(() -> !SPUtil.getString("ynm_url", "").isEmpty());

        // Every URL key is expected to be the stub's base address plus a fixed path, so each value
        // must come from the stub's answer.
        String base = server.baseUrl();
        assertEquals(base + "/phone/download", SPUtil.getString("qrcode_phone_dl_url", ""));
        assertEquals(base + "/qrcode", SPUtil.getString("qrcode_request_url", ""));
        assertEquals(base + "/update", SPUtil.getString("update_request_url", ""));
        assertEquals(base + "/iepg", SPUtil.getString("iepg_url", ""));
        assertEquals(base + "/depg", SPUtil.getString("depg_url", ""));
        assertEquals(base + "/fuc", SPUtil.getString("fuc_url", ""));
        assertEquals(base + "/app", SPUtil.getString("app_url", ""));
        assertEquals(base + "/ums", SPUtil.getString("ums_url", ""));
        assertEquals(base + "/mes", SPUtil.getString("mes_url", ""));
        assertEquals(base + "/ynm", SPUtil.getString("ynm_url", ""));
        assertEquals(base + "/search", SPUtil.getString("search_url", ""));
        assertEquals(base + "/decode", SPUtil.getString("library_video_decode_url", ""));
        assertEquals(base + "/idc", SPUtil.getString("IDC_ONTIME_URL", ""));
        assertEquals("belnelia", SPUtil.getString("xmpp_domain", ""));
        assertEquals("300", SPUtil.getString("xmpp_relogin_interval", ""));
        // The XMPP address must match the stub's own XMPP endpoint.
        assertEquals(server.xmpp().address(), SPUtil.getString("xmpp_url", ""));
    }

    @Test
    public void requestPlayerSoUnpacksTheLibraries() throws Exception {
        SPUtil.putString("update_request_url", server.baseUrl() + "/update");
        // The unpacked libraries are expected directly in /data/data/<package>/.
        String dir = "/data/data/" + BaseApplication.getContext().getPackageName() + "/";
        AppUrl.requestPlayerSO();
        // so_version turning "2" marks the end of the download and unpack, so the checks below
        // wait for it.
        Loopers.until(() -> "2".equals(SPUtil.getString("so_version", "")));
        try {
            // The first request the stub logged must name the player library application in its
            // query.
            assertTrue(server.requests().get(0).contains("application=3_ijkPlayerSo_0"));
            for (String lib : new String[]{"libijkffmpeg", "libijksdl", "libijkplayer"}) {
                assertTrue(lib, new File(dir, lib + ".so").isFile());
            }
        } finally {
            // The finally block deletes the libraries and the zip even when an assertion fails, so
            // later tests start without them.
            for (String name : new String[]{"libijkffmpeg.so", "libijksdl.so", "libijkplayer.so", "ijkPlayerSo.zip"}) {
                new File(dir, name).delete();
            }
        }
    }
}
