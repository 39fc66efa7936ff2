/*
 * Tests UserLibraryMoreActivity opened on the box's own library, against a StubServer started
 * fresh for each test. The `call` helper talks to the server's /fuc endpoints directly. It seeds
 * items either before the screen opens or while it is showing, and it reads back what the server
 * holds after a delete made through the UI. In the own library, adapter position 0 is always the
 * QR tile, so every item count is one more than the number of videos.
 */
package com.belnelia.tvliveremote.pages.launcher.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.belnelia.nmagent.util.DeviceUtil;
import com.belnelia.start.Loopers;
import com.belnelia.stub.StubServer;
import com.belnelia.tvliveremote.R;
import com.belnelia.tvliveremote.pages.StandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * One library in full; the box's own one has a delete mode whose deletes reach the server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w960dp-h540dp-land-television-xhdpi")
public class UserLibraryMoreActivityTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        // Each test starts its own server, so additions from one test do not carry into the next.
        server = StandIn.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Sends a POST with the UTF-8 body when one is given; setDoOutput switches HttpURLConnection
     * to POST. With a null body it sends a GET. It returns the whole response as a string.
     * getInputStream throws on an error status, so a failed call fails the test.
     */
    private String call(String path, String body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /** The box's own library, as the launcher opens it. */
    private static ActivityController<UserLibraryMoreActivity> openOwnLibrary(String jid) {
        // isSelf true opens the own library, the one with the QR tile and edit mode; deviceId
        // names whose library is listed.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserLibraryMoreActivity.class)
                .putExtra("deviceId", jid).putExtra("name", "").putExtra("isSelf", true).putExtra("isHistory", false);
        return Robolectric.buildActivity(UserLibraryMoreActivity.class, intent).setup();
    }

    @Test
    public void emptyOwnLibraryShowsAVideoAddedLater() throws Exception {
        // The box's own jid, so the items added under it land in the own library.
        String jid = DeviceUtil.getJid();
        ActivityController<UserLibraryMoreActivity> controller = openOwnLibrary(jid);
        RecyclerView list = controller.get().findViewById(R.id.list);
        // the QR tile alone while the library is empty
        Loopers.until(() -> list.getAdapter().getItemCount() == 1);
        // Added on the server only after the screen has loaded its empty list.
        call("/fuc/library_add", "{\"deviceId\": \"" + jid + "\", \"data\": ["
                + "{\"movieId\": \"own1\", \"name\": \"自家一号\", \"detailApi\": \"d1\"}]}");
        // The screen is expected to pick up the new video only once this refresh broadcast
        // arrives.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.sktv.tvliveremote.refreshLibrary"));
        // 2 = the QR tile plus the one added video.
        Loopers.until(() -> list.getAdapter().getItemCount() == 2);
        controller.pause().stop().destroy();
    }

    @Test
    public void ownLibraryDeletesAnItemInEditMode() throws Exception {
        String jid = DeviceUtil.getJid();
        // Seeds two videos before the screen opens, so its first load already shows them.
        call("/fuc/library_add", "{\"deviceId\": \"" + jid + "\", \"data\": ["
                + "{\"movieId\": \"own1\", \"name\": \"自家一号\", \"detailApi\": \"d1\"},"
                + "{\"movieId\": \"own2\", \"name\": \"自家二号\", \"detailApi\": \"d2\"}]}");
        ActivityController<UserLibraryMoreActivity> controller = openOwnLibrary(jid);
        RecyclerView list = controller.get().findViewById(R.id.list);
        // Position 0 is the QR tile of the own library.
        Loopers.until(() -> list.getAdapter().getItemCount() == 3);
        // The row must be laid out before its view can be clicked.
        Loopers.until(() -> list.findViewHolderForAdapterPosition(1) != null);

        // The long press enters edit mode; the following click on the same row then deletes own1.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        list.findViewHolderForAdapterPosition(1).itemView.performClick();

        Loopers.until(() -> list.getAdapter().getItemCount() == 2);
        // Asks the server itself whether the delete reached it; the jid is URL-encoded because it
        // sits in a query string.
        String library = call("/fuc/library_query?page=1&pageSize=30&deviceId=" + URLEncoder.encode(jid, "UTF-8"), null);
        // Passes the body as the message, so a failure shows what the server returned.
        assertFalse(library, library.contains("own1"));
        assertTrue(library, library.contains("own2"));
        // Closed, the screen asks for no more link codes.
        assertFalse(StandIn.asksLinkCodeAfterClose(server, controller));
    }
}
