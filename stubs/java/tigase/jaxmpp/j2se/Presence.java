/*
 * Stand-in for the tigase jaxmpp library (XMPP client), which no registry serves: only the
 * members the app calls, talking a small XMPP-like line protocol to the XMPP stand-in server.
 */
package tigase.jaxmpp.j2se;

import tigase.jaxmpp.core.client.JaxmppCore;
import tigase.jaxmpp.core.client.xmpp.modules.presence.PresenceModule;

/**
 * Sets up presence for a client: registers its presence module once.
 */
public class Presence {

    public static void initialize(JaxmppCore jaxmpp) {
        if (jaxmpp.getModule(PresenceModule.class) == null) {
            jaxmpp.getModulesManager().register(new PresenceModule());
        }
    }
}
