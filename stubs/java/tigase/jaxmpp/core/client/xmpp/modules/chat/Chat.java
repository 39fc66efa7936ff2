/*
 * Stand-in for the tigase jaxmpp library (XMPP client), which no registry serves: only the
 * members the app calls, talking a small XMPP-like line protocol to the XMPP stand-in server.
 */
package tigase.jaxmpp.core.client.xmpp.modules.chat;

import tigase.jaxmpp.core.client.JID;

/**
 * A conversation with one peer.
 */
public class Chat {

    private final JID jid;

    public Chat(JID jid) {
        this.jid = jid;
    }

    public JID getJid() {
        return jid;
    }
}
