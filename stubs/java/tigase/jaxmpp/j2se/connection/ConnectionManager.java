/*
 * Stand-in for the tigase jaxmpp library (XMPP client), which no registry serves: only the
 * members the app calls, talking a small XMPP-like line protocol to the XMPP stand-in server.
 */
package tigase.jaxmpp.j2se.connection;

import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.eventbus.EventHandler;

/**
 * The client's connection: the event of its closing.
 */
public class ConnectionManager {

    public interface ConnectionClosedHandler extends EventHandler {

        void onConnectionClosed(SessionObject sessionObject);

        class ConnectionClosedEvent extends Event<ConnectionClosedHandler> {

            private final SessionObject sessionObject;

            public ConnectionClosedEvent(SessionObject sessionObject) {
                this.sessionObject = sessionObject;
            }

            @Override
            protected void dispatch(ConnectionClosedHandler handler) {
                handler.onConnectionClosed(sessionObject);
            }
        }
    }
}
