/*
 * Checks ReportThread's batching against the stub server's "report" path, with batch size 3 and a
 * 2-minute interval set through updateConfig. Seven inserted events should leave as two full
 * batches at once. The last event should wait until the interval passes. The looper clock is
 * advanced in two steps to show it is not sent early.
 */
package com.belnelia.statistics;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.belnelia.BaseApplication;
import com.belnelia.statistics.json.StatisticalInfo;
import com.belnelia.statistics.manager.ReportThread;
import com.belnelia.statistics.net.NetReport;
import com.belnelia.statistics.provider.EventProvider;
import com.belnelia.start.Loopers;
import com.belnelia.stub.StubServer;
import com.google.gson.JsonArray;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.time.Duration;

/**
 * ReportThread's strategy: full batches of "number" go at once, the rest every "interval" minutes.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportThreadTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        StatisticsFixture.reset();
        server = new StubServer(new File("stubs/data")).start();
    }

    @After
    public void tearDown() throws Exception {
        StatisticsFixture.reset();
        server.stop();
    }

    /**
     * The number of events in the index-th batch the stub received on "report".
     */
    private int batchSize(int index) {
        return StatisticsFixture.received(server, "report").get(index).getAsJsonObject()
                .getAsJsonArray("event").size();
    }

    @Test
    public void fullBatchesAtOnceTheRestEachInterval() throws Exception {
        Context context = BaseApplication.getContext();
        // Batches are posted under this base, where received(server, "report") finds them.
        NetReport.getInstance(context).setReportUrl(server.baseUrl() + "/idc");
        ReportThread thread = ReportThread.getInstance(context);
        thread.updateConfig("number", 3);
        thread.updateConfig("interval", 2);
        EventProvider provider = EventProvider.getInstance(context);
        // 7 events against a batch of 3: two full batches (6 events) leave at once, and 1 is left
        // over.
        for (int i = 0; i < 7; i++) {
            StatisticalInfo.EventInfo<String> event = new StatisticalInfo.EventInfo<>();
            event.setTag("e" + i);
            provider.insert(event, false);
        }
        // The leftover event stays in the provider, so its count of 1 shows the two batches were
        // taken out.
        Loopers.until(() -> StatisticsFixture.received(server, "report").size() == 2 && provider.getCount() == 1);
        assertEquals(3, batchSize(0));
        assertEquals(3, batchSize(1));

        // 60 seconds is half the 2-minute interval. The short sleep gives the report thread time
        // to act before the check that nothing more was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        Thread.sleep(300);
        assertEquals(2, StatisticsFixture.received(server, "report").size());

        // 61 more seconds brings the total to 121, past the 120-second interval.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        Loopers.until(() -> StatisticsFixture.received(server, "report").size() == 3);
        JsonArray last = StatisticsFixture.received(server, "report").get(2).getAsJsonObject().getAsJsonArray("event");
        assertEquals(1, last.size());
        // The leftover is e6, the last one inserted.
        assertEquals("e6", last.get(0).getAsJsonObject().get("tag").getAsString());
    }
}
