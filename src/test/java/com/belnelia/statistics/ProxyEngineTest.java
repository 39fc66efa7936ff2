/*
 * Drives the ProxyEngine singleton the way a player would: resume, switch channels, and advance
 * the main looper's clock. It then reads two outputs. On-time records reach the stub server's
 * "collect" path. The record of the channel left on a switch is stored through EventProvider. Each
 * test starts from a fresh engine, and the on-time URL points at the stub.
 */
package com.belnelia.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belnelia.BaseApplication;
import com.belnelia.base.util.SPUtil;
import com.belnelia.statistics.json.StatisticalInfo;
import com.belnelia.statistics.provider.EventProvider;
import com.belnelia.start.Loopers;
import com.belnelia.stub.StubServer;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;
import java.util.List;

/**
 * ProxyEngine's live-viewing records, as LiveActivity drives it.
 */
@RunWith(RobolectricTestRunner.class)
public class ProxyEngineTest {

    private StubServer server;
    private Context context;

    @Before
    public void setUp() throws Exception {
        StatisticsFixture.reset();
        server = new StubServer(new File("stubs/data")).start();
        // On-time reports are posted under this base, and received(server, "collect") reads them
        // back.
        SPUtil.putString("IDC_ONTIME_URL", server.baseUrl() + "/idc");
        context = BaseApplication.getContext();
    }

    @After
    public void tearDown() throws Exception {
        StatisticsFixture.reset();
        server.stop();
    }

    /**
     * Moves Robolectric's main-looper clock forward by that many seconds, running every delayed
     * message that falls due on the way.
     */
    private static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Reaches the content of the first event in the index-th report the stub got on "collect".
     */
    private JsonObject onTime(int index) {
        return StatisticsFixture.received(server, "collect").get(index).getAsJsonObject()
                .getAsJsonArray("event").get(0).getAsJsonObject().getAsJsonObject("content");
    }

    private List<StatisticalInfo.EventInfo> records() {
        return EventProvider.getInstance(context).queryRaw();
    }

    @Test
    public void previousChannelRecordOnSwitchAndOnTimeRecords() throws Exception {
        ProxyEngine engine = ProxyEngine.getInstance();
        engine.onResume(context);
        engine.onSwitchTV(context, "11", "c11", "One", 0);
        // 61 seconds passes the 60-second mark, so the first on-time record, carrying 60, falls
        // due.
        idle(61);
        Loopers.until(() -> StatisticsFixture.received(server, "collect").size() == 1);
        assertEquals("11", onTime(0).get("channelID").getAsString());
        assertEquals(60, onTime(0).get("durationTime").getAsLong());

        // The next on-time record keeps the channel and adds the interval.
        idle(300);
        Loopers.until(() -> StatisticsFixture.received(server, "collect").size() == 2);
        assertEquals("11", onTime(1).get("channelID").getAsString());
        // 360 = the first 60 + the 300 idled since.
        assertEquals(360, onTime(1).get("durationTime").getAsLong());

        // Switching sends the previous channel's record with the time it was watched.
        engine.onSwitchTV(context, "12", "c12", "Two", 0);
        // The switch record is stored rather than sent to "collect", so the test waits on the
        // provider's rows.
        Loopers.until(() -> records().size() == 1);
        JsonObject record = new JsonParser().parse(records().get(0).toString()).getAsJsonObject();
        assertEquals("live", record.get("tag").getAsString());
        JsonObject content = record.getAsJsonObject("content");
        assertEquals("11", content.get("channelID").getAsString());
        assertEquals("player", content.get("page").getAsString());
        // Only a lower bound: 61 + 300 seconds of looper time passed on channel 11 before the
        // switch.
        assertTrue(content.get("durationTime").getAsLong() >= 361);
    }

    @Test
    public void channelWatchedLessThanTheMinimumIsNotRecorded() throws Exception {
        ProxyEngine engine = ProxyEngine.getInstance();
        engine.onResume(context);
        engine.onSwitchTV(context, "11", "c11", "One", 0);
        // 30 seconds on channel 11 is short of the minimum, so leaving it yields no record.
        idle(30);
        engine.onSwitchTV(context, "12", "c12", "Two", 0);
        // 61 seconds on channel 12 is enough for one on-time record, about 12.
        idle(61);
        Loopers.until(() -> StatisticsFixture.received(server, "collect").size() == 1);
        assertEquals("12", onTime(0).get("channelID").getAsString());
        engine.onSwitchTV(context, "13", "c13", "Three", 0);
        // The single stored record comes from leaving channel 12; none was made for channel 11.
        Loopers.until(() -> records().size() == 1);
        JsonObject content = new JsonParser().parse(records().get(0).toString()).getAsJsonObject()
                .getAsJsonObject("content");
        assertEquals("12", content.get("channelID").getAsString());
        // Switching adds no on-time report, so "collect" still holds one.
        assertEquals(1, StatisticsFixture.received(server, "collect").size());
    }
}
