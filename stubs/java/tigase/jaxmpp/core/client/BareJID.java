/*
 * Stand-in for the tigase jaxmpp library (XMPP client), which no registry serves: only the
 * members the app calls, talking a small XMPP-like line protocol to the XMPP stand-in server.
 */
package tigase.jaxmpp.core.client;

/**
 * A JID without resource: localpart@domain (or only the domain).
 */
public class BareJID {

    private final String localpart;
    private final String domain;

    private BareJID(String localpart, String domain) {
        this.localpart = localpart;
        this.domain = domain;
    }

    public static BareJID bareJIDInstance(String jid) {
        int slash = jid.indexOf('/');
        if (slash >= 0) {
            jid = jid.substring(0, slash);
        }
        int at = jid.indexOf('@');
        return at < 0 ? new BareJID(null, jid) : new BareJID(jid.substring(0, at), jid.substring(at + 1));
    }

    @Override
    public String toString() {
        return localpart == null ? domain : localpart + "@" + domain;
    }
}
