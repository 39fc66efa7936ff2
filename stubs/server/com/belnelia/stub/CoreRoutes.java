package com.belnelia.stub;

/**
 * Registers the stand-in's endpoints of the update and agent servers (core services).
 */
final class CoreRoutes {

    private CoreRoutes() {
    }

    static void register(StubServer server) {
        server.route("/update/", new UpdateEndpoint());
        server.route("/ums/", new AgentEndpoint("/ums/"));
        server.route("/ynm/", new AgentEndpoint("/ynm/"));
    }
}
