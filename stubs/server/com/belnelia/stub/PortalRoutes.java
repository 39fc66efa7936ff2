package com.belnelia.stub;

/**
 * Registers the stand-in's endpoints of the DEPG, pairing (link code, bound devices), QR, marquee and search servers (portal).
 */
final class PortalRoutes {

    private PortalRoutes() {
    }

    static void register(StubServer server) {
        server.route("/depg/", new DepgEndpoint());
        PairingEndpoint pairing = new PairingEndpoint();
        server.route("/mes/", pairing);
        server.route("/qrcode", pairing);
        server.route("/ynm/getMarquees", new MarqueeEndpoint());
        server.route("/app/getAssetSrcInfo", new AppEndpoint());
        server.route("/search/", new SearchEndpoint());
    }
}
