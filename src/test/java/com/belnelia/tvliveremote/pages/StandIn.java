package com.belnelia.tvliveremote.pages;

import com.belnelia.base.util.SPUtil;
import com.belnelia.stub.StubServer;

import java.io.File;
import java.io.IOException;

/**
 * The server stand-in for the screen tests, with the server settings pointing at it as the
 * bootstrap (getPram) would store them.
 */
public final class StandIn {

    private StandIn() {
    }

    public static StubServer start() throws IOException {
        StubServer server = new StubServer(new File("stubs/data")).start();
        String base = server.baseUrl();
        SPUtil.putString("iepg_url", base + "/iepg");
        SPUtil.putString("depg_url", base + "/depg");
        SPUtil.putString("fuc_url", base + "/fuc");
        SPUtil.putString("mes_url", base + "/mes");
        SPUtil.putString("ynm_url", base + "/ynm");
        SPUtil.putString("qrcode_request_url", base + "/qrcode");
        return server;
    }

    /** Whether the stand-in served a request whose "path?query" contains all the parts. */
    public static boolean served(StubServer server, String... parts) {
        for (String request : server.requests()) {
            boolean all = true;
            for (String part : parts) {
                all &= request.contains(part);
            }
            if (all) {
                return true;
            }
        }
        return false;
    }
}
