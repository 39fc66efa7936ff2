/*
 * Stand-in for the tigase jaxmpp library (XMPP client), which no registry serves: only the
 * members the app calls, talking a small XMPP-like line protocol to the XMPP stand-in server.
 */
package tigase.jaxmpp.core.client.eventbus;

/**
 * A client event; it calls its handler type's method.
 */
public abstract class Event<H extends EventHandler> {

    protected abstract void dispatch(H handler) throws Exception;
}
