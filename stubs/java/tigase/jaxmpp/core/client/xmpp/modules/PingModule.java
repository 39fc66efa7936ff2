/*
 * Stand-in for the tigase jaxmpp library (XMPP client), which no registry serves: only the
 * members the app calls, talking a small XMPP-like line protocol to the XMPP stand-in server.
 */
package tigase.jaxmpp.core.client.xmpp.modules;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

/**
 * XMPP ping: asks an entity for an answer and times the round trip.
 */
public class PingModule extends XmppModule {

    /** Gets the round-trip time in ms when the answer comes. */
    public abstract static class PingAsyncCallback implements AsyncCallback {

        private final long start = System.currentTimeMillis();

        protected abstract void onPong(long time);

        @Override
        public void onSuccess(Stanza responseStanza) throws JaxmppException {
            onPong(System.currentTimeMillis() - start);
        }
    }

    public void ping(JID jid, AsyncCallback callback) throws JaxmppException {
        send(iq("get", "ping").setAttribute("to", jid.toString()), callback);
    }
}
