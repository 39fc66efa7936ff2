/*
 * Stand-in for the tigase jaxmpp library (XMPP client), which no registry serves: only the
 * members the app calls, talking a small XMPP-like line protocol to the XMPP stand-in server.
 */
package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

/**
 * A part of the client protocol; it sends through its context and may handle incoming stanzas.
 */
public abstract class XmppModule {

    protected Context context;

    public void setContext(Context context) {
        this.context = context;
    }

    /** Handles an incoming stanza that answers no request; false when it is not this module's kind. */
    public boolean process(Stanza stanza) throws JaxmppException {
        return false;
    }

    protected void send(Stanza stanza, AsyncCallback callback) throws JaxmppException {
        if (context == null) {
            throw new JaxmppException(getClass().getSimpleName() + " has no context");
        }
        context.send(stanza, callback);
    }

    /** An IQ request of the stand-in protocol: type get/set and the query it names. */
    protected static Stanza iq(String type, String query) {
        return new Stanza("iq").setAttribute("type", type).setAttribute("query", query);
    }
}
