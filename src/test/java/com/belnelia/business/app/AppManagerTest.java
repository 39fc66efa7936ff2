/*
 * Robolectric tests of app download, install and uninstall driven through UtilService and
 * AppManager. setUp starts a StubServer for the apk files and a loopback ServerSocket as the
 * phone, whose port is stored as "server_port" so the TV's TCP callbacks reach it; a background
 * thread records the full text of each connection. The tests check the callback messages and their
 * order, the install and uninstall intents, the XMPP and alarm broadcasts, a download queue that
 * keeps going after failures, the refusal of package names that leave the download folder, and the
 * one-minute check of unconfirmed installs and uninstalls.
 */
package com.belnelia.business.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.belnelia.base.util.Constants;
import com.belnelia.base.util.SPUtil;
import com.belnelia.business.IUtilInterface;
import com.belnelia.business.UtilService;
import com.belnelia.start.Loopers;
import com.belnelia.stub.StubServer;
import com.belnelia.tvliveremote.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AppManagerTest {

    private StubServer server;

    private ServerSocket phone;

    /** What the phone received over TCP, one entry a connection. */
    private final List<String> phoneMessages = Collections.synchronizedList(new ArrayList<String>());

    private IUtilInterface util;

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new StubServer(new File("stubs/data")).start();
        phone = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        // The TV sends its TCP callbacks to the port in this setting, so it must be stored before
        // any message is sent.
        SPUtil.putInt("server_port", phone.getLocalPort());
        // The sender writes one message per connection and then closes, so reading to the end of
        // the stream yields exactly one message.
        new Thread(() -> {
            while (!phone.isClosed()) {
                try (Socket socket = phone.accept(); InputStream in = socket.getInputStream()) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                    phoneMessages.add(new String(out.toByteArray(), StandardCharsets.UTF_8));
                } catch (Exception e) {
                    // Once tearDown closes the phone socket, accept throws and the thread ends.
                    return;
                }
            }
        }).start();
        util = IUtilInterface.Stub.asInterface(Robolectric.buildService(UtilService.class).create().get().onBind(null));
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        phone.close();
    }

    private List<String> broadcasts(String action, String extra) {
        List<String> found = new ArrayList<>();
        // Returns the named extra of each broadcast with the action, in the order the broadcasts
        // were sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                found.add(String.valueOf(intent.getExtras().get(extra)));
            }
        }
        return found;
    }

    private Intent startedActivity(String action) {
        Intent intent;
        // getNextStartedActivity removes each intent it returns, so intents skipped here are gone
        // for later calls.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (action.equals(intent.getAction())) {
                return intent;
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static boolean progressWindowShown() throws Exception {
        // Reads WindowManagerGlobal's private list of attached views by reflection to tell whether
        // a window with the progress layout was added.
        Class<?> global = Class.forName("android.view.WindowManagerGlobal");
        Field views = global.getDeclaredField("mViews");
        views.setAccessible(true);
        for (View view : (List<View>) views.get(global.getMethod("getInstance").invoke(null))) {
            if (view.findViewById(R.id.progress_layout) != null) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void phoneInstallsAndUninstallsAnApp() throws Exception {
        // InstallFragment's argument order: the url second, the package third
        util.appDownload(null, server.baseUrl() + "/files/core_demo.apk", "com.belnelia.demo", "Demo", null);
        // Two TCP messages are expected: one when the download starts and one when the install
        // starts.
        Loopers.until(() -> phoneMessages.size() == 2);

        assertEquals("{\"action\":\"startDownload.callback\",\"packageName\":\"com.belnelia.demo\",\"status\":false}",
                phoneMessages.get(0));
        assertEquals("{\"action\":\"startInstall.callback\",\"packageName\":\"com.belnelia.demo\",\"status\":false}",
                phoneMessages.get(1));
        assertTrue(progressWindowShown());
        File apk = new File(Constants.WebServer.DOWNLOAD_APP_PATH, "com.belnelia.demo.apk");
        Intent install = startedActivity(Intent.ACTION_VIEW);
        // The install is an ACTION_VIEW on the file Uri of "<package>.apk" in the download folder,
        // with the apk MIME type.
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // One XMPP broadcast is sent for each of the two callbacks.
        assertEquals(2, broadcasts("com.belnelia.broadcast.sendXMPP", "cmd").size());

        util.appUninstall("com.belnelia.demo");
        // Idling runs the main-looper work that starts the uninstall activity.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Uri.parse("package:com.belnelia.demo"), startedActivity(Intent.ACTION_DELETE).getData());
    }

    @Test
    public void failedDownloadTellsThePhoneAndRaisesTheAlarm() throws Exception {
        // The stub has no such file, so this download fails.
        util.appDownload(null, server.baseUrl() + "/files/core_missing.apk", "com.belnelia.missing", "Missing", null);
        Loopers.until(() -> phoneMessages.size() == 1);
        // Advancing the clock 2 seconds runs the main-looper work scheduled in that time, and the
        // downloadFailed message follows it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Loopers.until(() -> phoneMessages.size() == 2);

        assertEquals("{\"action\":\"downloadFailed.callback\",\"packageName\":\"com.belnelia.missing\",\"status\":false}",
                phoneMessages.get(1));
        // Exactly two XMPP commands are sent, in this order.
        assertEquals("[221, 225]", broadcasts("com.belnelia.broadcast.sendXMPP", "cmd").toString());
        String alarm = broadcasts("com.belnelia.nmagent.action.SERVICEALARM", "data").get(0);
        assertTrue(alarm, alarm.contains("\"alarmCode\":\"3001\""));
        // A failed download must leave no apk behind in the download folder.
        assertFalse(new File(Constants.WebServer.DOWNLOAD_APP_PATH, "com.belnelia.missing.apk").exists());
    }

    @Test
    public void theQueueGoesOnPastAFailedAndAnEmptyDownload() throws Exception {
        util.appDownload(null, server.baseUrl() + "/files/core_missing.apk", "com.belnelia.missing", "Missing", null);
        // the next two wait in the queue while the first downloads
        Loopers.until(() -> phoneMessages.size() == 1);
        // An empty URL, queued behind the failing download.
        util.appDownload(null, "", "com.belnelia.empty", "Empty", null);
        util.appDownload(null, server.baseUrl() + "/files/core_demo.apk", "com.belnelia.demo2", "Demo2", null);
        // The third request only starts installing if neither the failed download nor the empty
        // one held up the queue.
        Loopers.until(() -> phoneMessages.toString()
                .contains("\"startInstall.callback\",\"packageName\":\"com.belnelia.demo2\""));
        // the system confirms the install
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.belnelia.demo2")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void packageNamesOutsideTheDownloadFolderAreRefused() throws Exception {
        // Concatenation relies on DOWNLOAD_APP_PATH ending in a separator, so this is a file one
        // level above the download folder, where the package name "../evil" would point.
        File outside = new File(Constants.WebServer.DOWNLOAD_APP_PATH + "../evil.apk");
        new File(Constants.WebServer.DOWNLOAD_APP_PATH).mkdirs();
        assertTrue(outside.createNewFile());
        AppManager.downloadApp(null, server.baseUrl() + "/files/core_demo.apk", "../evil", "Evil", null);
        AppManager.downloadApp(null, server.baseUrl() + "/files/core_demo.apk", "../../other", "Other", null);
        // The sleep gives any background download time to begin, and idle runs the pending
        // main-looper work before the checks.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(startedActivity(Intent.ACTION_VIEW));
        // No request reached the stub, so both names were refused before any download started.
        assertTrue(server.requests().isEmpty());
    }

    @Test
    public void unconfirmedInstallsAndUninstallsRaiseAlarmsAfterAMinute() throws Exception {
        // 61 seconds ago, just past the one-minute limit.
        long old = System.currentTimeMillis() - 61_000;
        AppManager.installMap.put("com.belnelia.confirmed", old);
        AppManager.installMap.put("com.belnelia.stuck", old);
        AppManager.uninstallMap.put("com.belnelia.kept", old);
        // Still under a minute old, so the check must leave it alone.
        AppManager.installMap.put("com.belnelia.recent", System.currentTimeMillis());
        // the system confirms one install
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.belnelia.confirmed")));
        AppManager.startCheck();
        // startCheck schedules the check on the main looper, and advancing 61 seconds lets it run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));

        List<String> alarms = broadcasts("com.belnelia.nmagent.action.SERVICEALARM", "data");
        // The confirmed install gives no alarm and the recent one is not yet due, so only the
        // stuck install and the kept package raise one each.
        assertEquals(alarms.toString(), 2, alarms.size());
        assertTrue(alarms.toString(), hasAlarm(alarms, "com.belnelia.stuck", "3006"));
        assertTrue(alarms.toString(), hasAlarm(alarms, "com.belnelia.kept", "3007"));
        // Old entries leave installMap whether or not they raised an alarm; only the recent one
        // stays for a later check.
        assertEquals(Collections.singleton("com.belnelia.recent"), AppManager.installMap.keySet());
    }

    /**
     * An alarm matches when it has both the code and "packageName:<name>" as its alarmInfo.
     */
    private static boolean hasAlarm(List<String> alarms, String packageName, String code) {
        for (String alarm : alarms) {
            if (alarm.contains("\"alarmCode\":\"" + code + "\"")
                    && alarm.contains("\"alarmInfo\":\"packageName:" + packageName + "\"")) {
                return true;
            }
        }
        return false;
    }
}
