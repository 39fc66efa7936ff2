package com.belnelia.tvliveremote.pages.live;

import com.belnelia.BaseApplication;
import com.belnelia.base.util.SPUtil;
import com.belnelia.start.MediaHost;
import com.belnelia.stub.StubServer;
import com.belnelia.tvliveremote.pages.provider.LiveEpgContract;
import com.belnelia.tvliveremote.pages.provider.LiveEpgProvider;

import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * What the live tests run against: the server stand-in (iEPG and the live plugin's server), the
 * EPG provider, the media host, and windows out of touch mode as with a TV remote. The server is
 * started once, as the live plugin keeps what it loaded for the life of the process.
 */
public final class LiveHost {

    private static StubServer sServer;
    private static int sMark;

    private LiveHost() {
    }

    public static StubServer start() throws IOException {
        if (sServer == null) {
            sServer = new StubServer(new File("stubs/data")).start();
        }
        SPUtil.putString("iepg_url", sServer.baseUrl() + "/iepg");
        SPUtil.putString("liveapi_url", sServer.baseUrl() + "/liveapi");
        BaseApplication.isGroupsLoaded = false;
        Robolectric.setupContentProvider(LiveEpgProvider.class, LiveEpgContract.AUTHORITY);
        MediaHost.install(sServer);
        // Keys of a TV remote: the windows are not in touch mode.
        InstrumentationRegistry.getInstrumentation().setInTouchMode(false);
        sMark = sServer.requests().size();
        return sServer;
    }

    /** The requests of this test whose path contains the text. */
    public static List<String> requests(String text) {
        List<String> all = sServer.requests();
        List<String> found = new ArrayList<>();
        for (String request : all.subList(Math.min(sMark, all.size()), all.size())) {
            if (request.contains(text)) {
                found.add(request);
            }
        }
        return found;
    }

    /** The live streams played in this test, as "channel=1302&stream=1", in order. */
    public static List<String> streams() {
        List<String> streams = new ArrayList<>();
        for (String request : requests("/files/live/stream.m3u8?")) {
            streams.add(request.substring(request.indexOf('?') + 1));
        }
        return streams;
    }

    public static String lastStream() {
        List<String> streams = streams();
        return streams.isEmpty() ? null : streams.get(streams.size() - 1);
    }
}
