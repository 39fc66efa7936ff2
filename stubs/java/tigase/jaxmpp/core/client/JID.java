/*
 * Stand-in for the tigase jaxmpp library (XMPP client), which no registry serves: only the
 * members the app calls, talking a small XMPP-like line protocol to the XMPP stand-in server.
 */
package tigase.jaxmpp.core.client;

/**
 * A full or bare JID: localpart@domain[/resource].
 */
public class JID {

    private final BareJID bareJid;
    private final String resource;

    private JID(BareJID bareJid, String resource) {
        this.bareJid = bareJid;
        this.resource = resource;
    }

    public static JID jidInstance(BareJID bareJid) {
        return new JID(bareJid, null);
    }

    public static JID jidInstance(String jid) {
        int slash = jid.indexOf('/');
        return new JID(BareJID.bareJIDInstance(jid), slash < 0 ? null : jid.substring(slash + 1));
    }

    @Override
    public String toString() {
        return resource == null ? bareJid.toString() : bareJid + "/" + resource;
    }
}
