package com.belnelia.stub;

/**
 * Registers the stand-in's endpoints of the DEPG, pairing (link code, bound devices), QR, marquee and search servers (portal).
 */
final class PortalRoutes {

    private PortalRoutes() {
    }

    static void register(StubServer server) {
    }
}
