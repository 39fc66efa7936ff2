/*
 * Starts TVLiveService against the stub server and local sockets standing in for a phone. One test
 * receives the UDP presence datagram and waits for the web server on port 10079 and the XMPP
 * login. It then checks that removing a package sends an uninstall callback to the phone's socket
 * and an XMPP message. The other sends a URL broadcast, waits for the player intent, and fetches
 * the served m3u8.
 */
package com.belnelia.tvliveremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.belnelia.base.util.SPUtil;
import com.belnelia.business.UtilService;
import com.belnelia.nmagent.util.DeviceUtil;
import com.belnelia.start.Loopers;
import com.belnelia.start.StartApp;
import com.belnelia.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Scanner;

/**
 * Each test builds its own service, which tearDown destroys along with the stub.
 */
@RunWith(RobolectricTestRunner.class)
public class TVLiveServiceTest {

    private StubServer server;

    private Application app;

    private ServiceController<TVLiveService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StubServer(new File("stubs/data")).start();
        // Sends the app's server calls to the stub; loopback addresses keep the UDP and TCP
        // traffic local.
        StartApp.pointAtServer(server);
        SPUtil.putString("tv_server_address", "127.0.0.1");
        SPUtil.putString("udp_broadcast_address", "127.0.0.1");
        // Registers UtilService's binder, so a bindService for that component gets it here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UtilService.class),
                Robolectric.buildService(UtilService.class).create().get().onBind(null));
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
    }

    /**
     * Reads the whole body through the "\A" delimiter, or gives null on any failure, so it also
     * serves as a readiness probe.
     */
    private static String get(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } catch (Exception e) {
            return null;
        }
    }

    @Test
    public void presenceAndPackageRemovalReachThePhone() throws Exception {
        // Port 0 picks a free port; the 10-second timeout makes receive fail instead of hanging.
        DatagramSocket presence = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"));
        presence.setSoTimeout(10_000);
        SPUtil.putInt("udp_broadcast_port", presence.getLocalPort());
        ServerSocket phone = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        phone.setSoTimeout(10_000);
        SPUtil.putInt("server_port", phone.getLocalPort());
        // The service is created only after both ports are stored, so it sees them.
        service = Robolectric.buildService(TVLiveService.class).create();

        DatagramPacket packet = new DatagramPacket(new byte[512], 512);
        presence.receive(packet);
        String udp = new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8);
        // The datagram must name sdkPort 10079 and this app's package.
        assertTrue(udp, udp.contains("\"sdkPort\":\"10079\"") && udp.contains("\"packageName\":\"" + app.getPackageName() + "\""));

        // the phone talks to the TV's web server, and is logged in over XMPP
        Loopers.until(() -> get("http://127.0.0.1:10079/appList") != null
                && server.xmpp().online(DeviceUtil.getJid()));
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")));
        // Runs the main looper so that the receiver handles the broadcast.
        shadowOf(Looper.getMainLooper()).idle();
        String received;
        // Waits for the service to connect to the phone socket and reads everything until the
        // connection closes.
        try (Socket socket = phone.accept(); InputStream in = socket.getInputStream()) {
            received = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        // The callback must match exactly, field order included.
        String callback = "{\"action\":\"uninstall.callback\",\"packageName\":\"com.example.gone\",\"status\":true}";
        assertEquals(callback, received);
        Loopers.until(() -> server.xmpp().log().toString().contains("\"cmd\":223"));
        presence.close();
        phone.close();
    }

    @Test
    public void phoneM3u8IsFetchedAndServedToThePlayer() throws Exception {
        // No presence or phone sockets here; only the web server and the broadcasts are used.
        service = Robolectric.buildService(TVLiveService.class).create();
        // The payload names the stub's m3u8 and one header to send when it is fetched.
        String yun = "{\"path\":\"" + server.baseUrl() + "/files/core_cloud.m3u8\","
                + "\"param\":[{\"key\":\"User-Agent\",\"value\":\"netdisk;phone\"}]}";
        app.sendBroadcast(new Intent("com.belnelia.tvliveremote.WebServer.ACTION.URL").setPackage(app.getPackageName())
                .putExtra("com.belnelia.tvliveremote.WebServer.EXTRA.URL", yun));
        // Checks the first VideoActivity URL intent only, and keeps polling until its boolean
        // extra is true.
        Loopers.until(() -> {
            for (Intent intent : shadowOf(app).getBroadcastIntents()) {
                if ("com.belnelia.tvliveremote.VideoActivity.ACTION.URL".equals(intent.getAction())) {
                    return intent.getBooleanExtra("com.belnelia.tvliveremote.VideoActivity.EXTRA.URL", false);
                }
            }
            return false;
        });

        String m3u8 = new String(Files.readAllBytes(new File("stubs/data/files/core_cloud.m3u8").toPath()),
                StandardCharsets.UTF_8);
        // The web server must serve the fetched m3u8 byte for byte at /playUrl/1.m3u8.
        assertEquals(m3u8, get("http://127.0.0.1:10079/playUrl/1.m3u8"));
        // Shows that the playlist was fetched from the stub.
        assertTrue(server.requests().contains("GET /files/core_cloud.m3u8"));
    }
}
