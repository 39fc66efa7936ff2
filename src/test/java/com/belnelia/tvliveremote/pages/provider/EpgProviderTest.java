/*
 * Robolectric tests for the EpgProvider cache, filled directly and through LivePresenter talking
 * to the LiveHost server. EpgProvider writes are posted and run in order on one thread, so each
 * test calls drain after writing, which posts a marker version and waits until it can be read
 * back. The tests cover how version updates drop cached groups, when a group's channels come from
 * the cache instead of the server, and which cached programme counts as the current one.
 */
package com.belnelia.tvliveremote.pages.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.belnelia.UseCaseHandler;
import com.belnelia.UseCaseThreadPoolBGScheduler;
import com.belnelia.start.Loopers;
import com.belnelia.tvliveremote.pages.live.LiveHost;
import com.belnelia.tvliveremote.pages.live.fragment.LiveContract;
import com.belnelia.tvliveremote.pages.live.fragment.LivePresenter;
import com.belnelia.tvliveremote.pages.live.model.dto.ProgramInfo;
import com.belnelia.tvliveremote.pages.live.model.dto.VideoTypeTwo;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgChannelProgramResponse;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgChannelsResponse;
import com.belnelia.tvliveremote.pages.live.model.response.GetIepgGroupsTwoResponse;
import com.belnelia.tvliveremote.pages.live.usecase.GetAreaCode;
import com.belnelia.tvliveremote.pages.live.usecase.GetIepgChannelProgram;
import com.belnelia.tvliveremote.pages.live.usecase.GetIepgChannels;
import com.belnelia.tvliveremote.pages.live.usecase.GetIepgGroups;
import com.belnelia.tvliveremote.pages.live.usecase.GetIepgPlayUrl;
import com.belnelia.tvliveremote.pages.live.usecase.GetIepgVersions;
import com.belnelia.tvliveremote.pages.live.usecase.LoadChannelData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The rules of the EPG cache (EpgProvider over LiveEpgProvider, filled by LivePresenter from the
 * iEPG stand-in, stubs/data/iepg).
 */
@RunWith(RobolectricTestRunner.class)
public class EpgProviderTest {

    /**
     * The process-wide instance, the same one LivePresenter writes into, so the test can read back
     * what the presenter cached.
     */
    private final EpgProvider epg = EpgProvider.getInstance();

    @Before
    public void setUp() throws Exception {
        LiveHost.start();
    }

    /** Waits until the writes posted so far have run (they run in order on one thread). */
    private void drain() throws Exception {
        // The nanoTime suffix makes each marker unique, so a marker left by an earlier drain
        // cannot end this wait early.
        final String mark = "drain" + System.nanoTime();
        epg.insertVersion("9", "done", mark);
        Loopers.until(() -> "done".equals(epg.getVersion("9", mark)));
    }

    private static VideoTypeTwo group(String id) {
        VideoTypeTwo group = new VideoTypeTwo();
        group.setVideoTypeId(id);
        group.setVideoTypeName("group " + id);
        // All groups share area code "0", which lets the area version update at the end of the
        // version test drop every one of them.
        group.setAreaCode("0");
        return group;
    }

    private void insertGroups(String... ids) throws Exception {
        List<VideoTypeTwo> groups = new ArrayList<>();
        for (String id : ids) {
            groups.add(group(id));
        }
        GetIepgGroupsTwoResponse response = new GetIepgGroupsTwoResponse();
        response.setVideoTypeList(groups);
        epg.insertGroups(response);
        drain();
    }

    /** A new or changed version drops the object's cached rows and records it; the same does nothing. */
    @Test
    public void versionCheckDropsChangedData() throws Exception {
        insertGroups("1001", "1002");

        // Version "3" is new for group 1001, so the cached row for 1001 is dropped and the version
        // is recorded.
        epg.updateVersions(EpgProvider.KEY_VERSION_GROUP, "3", "1001");
        drain();
        assertEquals("3", epg.getVersion(EpgProvider.KEY_VERSION_GROUP, "1001"));
        assertNull(epg.getGroup("1001"));

        insertGroups("1001", "1002");
        // Repeating version "3" changes nothing, so both reinserted groups stay.
        epg.updateVersions(EpgProvider.KEY_VERSION_GROUP, "3", "1001");
        drain();
        assertEquals(2, epg.getGroups().size());

        // Version "4" differs from the stored "3", so group 1001 is dropped again and only 1002
        // remains.
        epg.updateVersions(EpgProvider.KEY_VERSION_GROUP, "4", "1001");
        drain();
        assertEquals("4", epg.getVersion(EpgProvider.KEY_VERSION_GROUP, "1001"));
        assertEquals(Arrays.asList("1002"), ids(epg.getGroups()));

        // An area version for area "0" drops every group whose area code is "0", leaving none.
        epg.updateVersions(EpgProvider.KEY_VERSION_AREA, "3101", "0");
        drain();
        assertEquals(0, epg.getGroups().size());
    }

    private static List<String> ids(List<VideoTypeTwo> groups) {
        List<String> ids = new ArrayList<>();
        for (VideoTypeTwo group : groups) {
            ids.add(group.getVideoTypeId());
        }
        return ids;
    }

    /** Records what the presenter hands to its view. */
    private static class View implements LiveContract.View {
        GetIepgGroupsTwoResponse groups;
        final List<GetIepgChannelsResponse> channels = new ArrayList<>();

        @Override
        public void refreshGroups(GetIepgGroupsTwoResponse result) {
            groups = result;
        }

        @Override
        public void refreshChannels(int groupId, GetIepgChannelsResponse result) {
            channels.add(result);
        }

        @Override
        public void refreshChannelPrograms(int channelId, GetIepgChannelProgramResponse result) {
        }

        @Override
        public void refreshPlayUrl(String playUrl) {
        }

        @Override
        public void refreshChannelPlayUrl(int channelId) {
        }

        @Override
        public void onLoadData(boolean finish) {
        }

        @Override
        public void setPresenter(LiveContract.Presenter presenter) {
        }
    }

    /**
     * A group's channels come from the cache once it holds as many as the group's stored count, and
     * from the server when asked for fresh ones.
     */
    @Test
    public void channelsAreServedFromCacheOnceComplete() throws Exception {
        final View view = new View();
        // A handler on the thread-pool scheduler runs the use cases off the main thread, as the
        // app does.
        LivePresenter presenter = new LivePresenter(new UseCaseHandler(UseCaseThreadPoolBGScheduler.getInstance()),
                view, new LoadChannelData(), new GetAreaCode(), new GetIepgVersions(), new GetIepgGroups(),
                new GetIepgChannels(), new GetIepgChannelProgram(), new GetIepgPlayUrl());
        presenter.getGroups();
        Loopers.until(() -> view.groups != null);
        // The groups, including each group's stored channel count, must be written before channels
        // are asked for, or the cache could never be judged complete.
        drain();

        // The cache is empty, so this goes to the server once, and the 2 channels it returns are
        // stored.
        presenter.getChannels(1001, false);
        Loopers.until(() -> view.channels.size() == 1);
        drain();
        assertEquals(1, LiveHost.requests("/iepg/getChannels").size());
        assertEquals(2, epg.getChannels(1001).size());

        // The cache now holds 2 channels, the group's stored count, so no second request is made.
        presenter.getChannels(1001, false);
        Loopers.until(() -> view.channels.size() == 2);
        assertEquals(1, LiveHost.requests("/iepg/getChannels").size());
        assertEquals(2, view.channels.get(1).getChannelInfo().size());

        // Passing true asks for fresh channels, which hits the server again despite the full
        // cache.
        presenter.getChannels(1001, true);
        Loopers.until(() -> view.channels.size() == 3);
        assertEquals(2, LiveHost.requests("/iepg/getChannels").size());
    }

    /**
     * Every programme is on channel 101 on the same date; begin and end are built by joining that
     * date to the given times.
     */
    private static ProgramInfo programme(int id, String name, String begin, String end) {
        ProgramInfo programme = new ProgramInfo();
        programme.setProgramId(id);
        programme.setChannelResourceCode(101);
        programme.setEventName(name);
        programme.setEventDate("2024-05-01");
        programme.setBeginTime("2024-05-01 " + begin);
        programme.setEndTime("2024-05-01 " + end);
        return programme;
    }

    /** The programme at a time is the one begun at or before it and not yet ended. */
    @Test
    public void currentProgrammeIsTheOneAiring() throws Exception {
        GetIepgChannelProgramResponse response = new GetIepgChannelProgramResponse();
        response.setProgram(Arrays.asList(programme(1, "新闻", "10:00:00", "11:00:00"),
                programme(2, "电影", "11:00:00", "12:00:00")));
        epg.insertPrograms(response);
        drain();

        // At 10:59:59 the news, from 10:00 to 11:00, is airing; at exactly 11:00:00 the film is
        // current, because a begin time is included and an end time is not.
        assertEquals("新闻", epg.getCurrentProgram(101, "2024-05-01 10:59:59").getEventName());
        ProgramInfo current = epg.getCurrentProgram(101, "2024-05-01 11:00:00");
        assertEquals("电影", current.getEventName());
        // At 12:00:00 the film has ended and nothing follows it, so there is no current programme;
        // channel 102 has no programmes at all.
        assertNull(epg.getCurrentProgram(101, "2024-05-01 12:00:00"));
        assertNull(epg.getCurrentProgram(102, "2024-05-01 10:30:00"));
        assertEquals("新闻", epg.getPrevProgram(101, current).getEventName());
    }
}
