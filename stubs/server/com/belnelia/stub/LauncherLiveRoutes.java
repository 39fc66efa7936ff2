package com.belnelia.stub;

/**
 * Registers the stand-in's endpoints of the iEPG and FUC servers (launcher, live, splash).
 */
final class LauncherLiveRoutes {

    private LauncherLiveRoutes() {
    }

    static void register(StubServer server) {
        server.route("/iepg/", new IepgEndpoint());
        server.route("/liveapi/", new LiveApiEndpoint());
        server.route("/fuc/", new FucEndpoint());
    }
}
