/*
 * Stand-in for the tigase jaxmpp library (XMPP client), which no registry serves: only the
 * members the app calls, talking a small XMPP-like line protocol to the XMPP stand-in server.
 */
package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.eventbus.EventBus;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

/**
 * What a module reaches of its client: the event bus, the session and the connection.
 */
public interface Context {

    EventBus getEventBus();

    SessionObject getSessionObject();

    /** Sends the stanza; an IQ's answer (or its absence) goes to the callback, if one is given. */
    void send(Stanza stanza, AsyncCallback callback) throws JaxmppException;
}
