/*
 * Checks that ProgramPresenter.addLibrary signals a library refresh only when the server accepts
 * the add. The test collects LibraryEvent types through a subscriber registered on the default
 * EventBus and counts refresh broadcasts from the application's shadow. A request the server
 * rejects comes first, then an accepted one; this order matters because the broadcast count
 * accumulates over the whole test.
 */
package com.belnelia.tvliveremote.pages.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.belnelia.UseCaseHandler;
import com.belnelia.start.Loopers;
import com.belnelia.stub.StubServer;
import com.belnelia.tvliveremote.bean.portal.response.LinkCodeInfo;
import com.belnelia.tvliveremote.pages.StandIn;
import com.belnelia.tvliveremote.pages.event.LibraryEvent;
import com.belnelia.tvliveremote.pages.portal.model.DeviceInfo;
import com.belnelia.tvliveremote.pages.portal.model.LibraryProgramInfo;
import com.belnelia.tvliveremote.pages.portal.model.ProgramInfo;
import com.belnelia.tvliveremote.pages.portal.model.ProgramListInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.AddVideo2Library;
import com.belnelia.tvliveremote.pages.portal.usecase.GetDeviceInfo;
import com.belnelia.tvliveremote.pages.portal.usecase.GetLinkcode;
import com.belnelia.tvliveremote.pages.portal.usecase.GetProgram;
import com.belnelia.tvliveremote.pages.portal.usecase.GetProgramByUrl;
import com.belnelia.tvliveremote.pages.portal.usecase.GetProgramList;
import com.belnelia.tvliveremote.pages.portal.usecase.GetQrcode;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The library-add refresh: the library screens are told to reload (broadcast and LibraryEvent 0)
 * only when the FUC server accepted the video (ret "0").
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramPresenterTest {

    private StubServer server;

    /**
     * Registered in setUp and unregistered in tearDown. The default EventBus is shared by the
     * whole process, so a subscriber left registered would keep collecting events.
     */
    private final Events events = new Events();

    public static class Events {
        final List<Integer> types = new ArrayList<>();

        @Subscribe
        public void onLibraryEvent(LibraryEvent event) {
            types.add(event.getType());
        }
    }

    /**
     * A view that does nothing: the test observes only broadcasts and events, not what the view
     * shows.
     */
    private static class NoView implements ProgramContract.View {
        @Override public void reFreshProgramList(List<ProgramListInfo> programListInfos) { }
        @Override public void refreshProgram(ProgramInfo programInfo) { }
        @Override public void refreshDeviceInfo(DeviceInfo deviceInfo) { }
        @Override public void refreshLinkcode(LinkCodeInfo linkCodeInfo) { }
        @Override public void refreshQrCode(Bitmap bitmap) { }
        @Override public void refreshProgramByUrl(LibraryProgramInfo libraryProgramInfo) { }
        @Override public void setPresenter(ProgramContract.Presenter presenter) { }
    }

    @Before
    public void setUp() throws Exception {
        server = StandIn.start();
        EventBus.getDefault().register(events);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(events);
        server.stop();
    }

    /**
     * Counts every refreshLibrary broadcast sent so far in this test, since the shadow keeps all
     * intents.
     */
    private static int refreshBroadcasts() {
        int count = 0;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            count += "com.sktv.tvliveremote.refreshLibrary".equals(sent.getAction()) ? 1 : 0;
        }
        return count;
    }

    @Test
    public void refreshesTheLibrariesOnlyWhenTheServerAddedTheVideo() throws Exception {
        // The presenter gets the shared UseCaseHandler and a fresh instance of each use case.
        ProgramPresenter presenter = new ProgramPresenter(UseCaseHandler.getInstance(), new NoView(),
                new GetDeviceInfo(), new GetLinkcode(), new GetProgram(), new GetProgramList(),
                new GetProgramByUrl(), new AddVideo2Library(), new GetQrcode());

        // An empty data array is still posted to the server, and the reply must cause no refresh.
        presenter.addLibrary("{\"data\":[]}");
        Loopers.until(() -> StandIn.served(server, "POST /fuc/library_add"));
        // Checking for an absence needs a grace period. After the request is seen, the test waits
        // 500 ms so a late refresh would have time to show up before the assertions.
        long end = System.currentTimeMillis() + 500;
        Loopers.until(() -> System.currentTimeMillis() > end);
        assertEquals(0, refreshBroadcasts());
        assertTrue(events.types.isEmpty());

        // A real entry with a detailApi and a name, which the server accepts.
        presenter.addLibrary("{\"deviceId\":\"box@belnelia\",\"data\":[{\"detailApi\":\"" + server.baseUrl()
                + "/fuc/film_detail?filmId=2\",\"name\":\"海上来信\"}]}");
        // Exactly one broadcast and one event of type 0 prove the accepted add refreshed the
        // library once.
        Loopers.until(() -> refreshBroadcasts() == 1);
        assertEquals(1, events.types.size());
        assertEquals(0, (int) events.types.get(0));
    }
}
