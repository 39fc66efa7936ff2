/*
 * Runs the engine end to end against the stub server. initStatistics fetches the config, and the
 * test waits until its values land in SPUtil. Then it sends ten custom events and checks that nine
 * stay unreported and the tenth sends all ten in one batch. A live on-time event reaches "collect"
 * on its own.
 */
package com.belnelia.statistics;

import static org.junit.Assert.assertEquals;

import com.belnelia.BaseApplication;
import com.belnelia.base.util.SPUtil;
import com.belnelia.statistics.business.SwitchTVContent;
import com.belnelia.statistics.business.VideoContent;
import com.belnelia.statistics.database.EventDatabaseHelper;
import com.belnelia.start.Loopers;
import com.belnelia.stub.StubServer;
import com.belnelia.tvliveremote.utils.StatisticsUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * StatisticsUtil starts the engine, which takes the server's config, keeps events in
 * statistics.db and reports them in batches; on-time events go straight to /collect.
 */
@RunWith(RobolectricTestRunner.class)
public class StatisticsManagerTest {

    private StubServer server;

    @Before
    public void setUp() throws Exception {
        StatisticsFixture.reset();
        server = new StubServer(new File("stubs/data")).start();
        // On-time events are sent under this base.
        SPUtil.putString("IDC_ONTIME_URL", server.baseUrl() + "/idc");
    }

    @After
    public void tearDown() throws Exception {
        StatisticsFixture.reset();
        server.stop();
    }

    /**
     * A video event tagged "VideoDetail" whose assetId carries i, so batch order can be checked.
     */
    private static VideoContent video(int i) {
        VideoContent content = new VideoContent();
        content.setUserTag("VideoDetail");
        content.setAssetId("asset" + i);
        return content;
    }

    @Test
    public void configBatchesAndOnTimeEvents() throws Exception {
        // The engine gets its config from the stub's "/iepg" base.
        StatisticsUtil.initStatistics(BaseApplication.getContext(), server.baseUrl() + "/iepg");
        // The ad-off flag and the IDC URL are both written from the config, so seeing both means
        // it was applied.
        Loopers.until(() -> "true".equals(SPUtil.getString("dalsaria_ad_off", ""))
                && (server.baseUrl() + "/idc").equals(SPUtil.getString("idc_url", "")));
        assertEquals("stub-app-key", SPUtil.getString("appKey", ""));
        assertEquals("stub-secret", SPUtil.getString("secret", ""));

        // The config's strategy asks for batches of 10: nine events wait in statistics.db.
        for (int i = 1; i <= 9; i++) {
            StatisticsUtil.reportCustom(video(i));
        }
        Loopers.until(() -> StatisticsFixture.rows(EventDatabaseHelper.VALUE_UNREPORTED) == 9);
        // Nine is one short of a batch, so nothing has been posted yet.
        assertEquals(0, StatisticsFixture.received(server, "report").size());

        StatisticsUtil.reportCustom(video(10));
        // The tenth fills the batch; all ten rows switch to reported once it is sent.
        Loopers.until(() -> StatisticsFixture.rows(EventDatabaseHelper.VALUE_REPORTED) == 10);
        JsonArray reports = StatisticsFixture.received(server, "report");
        assertEquals(1, reports.size());
        JsonObject batch = reports.get(0).getAsJsonObject();
        assertEquals(10, batch.getAsJsonArray("event").size());
        JsonObject first = batch.getAsJsonArray("event").get(0).getAsJsonObject();
        // The event tag is "custom" for reportCustom, whatever the content's user tag.
        assertEquals("custom", first.get("tag").getAsString());
        // The first in the batch is asset1, so insertion order is kept.
        assertEquals("asset1", first.getAsJsonObject("content").get("assetId").getAsString());
        assertEquals("1", batch.getAsJsonObject("header").get("terminalType").getAsString());

        SwitchTVContent live = new SwitchTVContent();
        live.setChannelID("7");
        live.setDurationTime(60);
        // Unlike custom events, this goes straight to "collect" with no batch wait.
        StatisticsUtil.reportLiveOnTime(live);
        Loopers.until(() -> StatisticsFixture.received(server, "collect").size() == 1);
        JsonObject event = StatisticsFixture.received(server, "collect").get(0).getAsJsonObject()
                .getAsJsonArray("event").get(0).getAsJsonObject();
        assertEquals("liveOnTime", event.get("tag").getAsString());
        assertEquals("7", event.getAsJsonObject("content").get("channelID").getAsString());
    }
}
