package com.belnelia.stub;

/**
 * Registers the stand-in's endpoints of the statistics (IDC) server.
 */
final class StatisticsRoutes {

    private StatisticsRoutes() {
    }

    static void register(StubServer server) {
        server.route("/iepg/getStatisticsConfig", new StatisticsConfigEndpoint());
        server.route("/idc/", new IdcEndpoint());
    }
}
