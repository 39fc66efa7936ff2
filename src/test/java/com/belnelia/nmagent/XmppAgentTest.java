/*
 * Checks the push agent's XMPP session by reading a local XMPP stub's ordered event log. It covers
 * a refused first login followed by in-band registration, login and presence; where answers are
 * routed; a relogin after a server-side kick; and which later logins go through. setUp clears the
 * agent's static state by reflection, starts the StubServer and writes its address and domain into
 * SPUtil before any login. tearDown stops the server and clears the state again.
 */
package com.belnelia.nmagent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.belnelia.base.util.SPUtil;
import com.belnelia.nmagent.proxy.MsgListener;
import com.belnelia.nmagent.proxy.MsgManager;
import com.belnelia.nmagent.proxy.xmpp.XMPPUtil;
import com.belnelia.nmagent.util.DeviceUtil;
import com.belnelia.start.Loopers;
import com.belnelia.stub.StubServer;
import com.belnelia.stub.XmppStub;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

/**
 * The push agent logs in as its serial number through MsgManager and XMPPUtil.
 */
@RunWith(RobolectricTestRunner.class)
public class XmppAgentTest {

    private StubServer server;
    private XmppStub xmpp;
    /**
     * The bare JID the agent is expected to use: the serial number at the domain written in setUp,
     * without a resource.
     */
    private String user;

    @Before
    public void setUp() throws Exception {
        // Cleared before the settings are written, so an address or login time kept from an
        // earlier test in the same process cannot skip or throttle this login.
        resetAgent();
        server = new StubServer(new File("stubs/data")).start();
        xmpp = server.xmpp();
        SPUtil.putString("xmpp_url", xmpp.address());
        SPUtil.putString("xmpp_domain", "belnelia");
        user = DeviceUtil.getSerialNumber() + "@belnelia";
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        resetAgent();
    }

    /** MsgManager and XMPPUtil keep the server address and the last login time for the process. */
    private static void resetAgent() throws Exception {
        set(MsgManager.class, MsgManager.getInstance(), "serverIp", "");
        set(MsgManager.class, MsgManager.getInstance(), "serverPort", "");
        set(XMPPUtil.class, null, "loginTime", 0L);
        set(MsgListener.class, null, "sPeer", null);
    }

    /**
     * Writes a private field by reflection; a null target writes a static field, as for loginTime
     * and sPeer.
     */
    private static void set(Class<?> type, Object target, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target, value);
    }

    /**
     * Counts log lines that begin with the entry, so "login " + user also matches each login line
     * that has a resource appended.
     */
    private int count(String entry) {
        int n = 0;
        for (String line : xmpp.log()) {
            if (line.startsWith(entry)) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void registersLogsInAnswersAndLogsInAgain() throws Exception {
        // Unknown to the server: refused, registered in-band, then logged in.
        MsgManager.getInstance().login(false);
        Loopers.until(() -> count("auth-failed " + user) == 1);
        // The assertions below read the log only after the stub reports the user online and the
        // offline-remove entry is in it.
        Loopers.until(() -> xmpp.online(user) && count("offline-remove " + user) == 1);
        List<String> log = xmpp.log();
        assertEquals("auth-failed " + user, log.get(0));
        assertEquals("register " + user, log.get(1));
        assertEquals("login " + user + "/YOUR_UMENG_APP_KEY_DEFAULT", log.get(2));
        assertTrue(log.contains("presence " + user + "/YOUR_UMENG_APP_KEY_DEFAULT"));

        // Answers go to the push server until a peer has written, then to that peer.
        MsgListener.sendEasyResponse(223, "{\"packageName\":\"a.b\"}");
        // The data field carries the second argument as an escaped JSON string inside the outer
        // object.
        Loopers.until(() -> count("message " + user + "/YOUR_UMENG_APP_KEY_DEFAULT -> belnelia: "
                + "{\"cmd\":223,\"data\":\"{\\\"packageName\\\":\\\"a.b\\\"}\"}") == 1);
        xmpp.deliver("phone@belnelia/app", user, "hello");
        // A real-time pause so the delivered message reaches the agent's listener before the next
        // answer is sent.
        Thread.sleep(300);
        MsgListener.sendEasyResponse(223, "{}");
        Loopers.until(() -> count("message " + user + "/YOUR_UMENG_APP_KEY_DEFAULT -> phone@belnelia/app: "
                + "{\"cmd\":223,\"data\":\"{}\"}") == 1);

        // A logout from the server side: logged in again.
        xmpp.kick(user);
        Loopers.until(() -> count("login " + user) == 2 && xmpp.online(user));

        // Within 60 s of the last login only a forced login goes through.
        MsgManager.getInstance().login(false, false);
        Thread.sleep(300);
        // Five seconds of main-looper time, with real-time pauses around it, so a login or
        // keepalive posted by the unforced call would have reached the log.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Thread.sleep(300);
        assertEquals(2, count("login " + user));
        assertEquals(0, count("keepalive " + user));
        MsgManager.getInstance().login(false, true);
        Loopers.until(() -> count("login " + user) == 3 && count("offline-remove " + user) == 3);
        assertEquals(2, count("logout " + user));
    }
}
