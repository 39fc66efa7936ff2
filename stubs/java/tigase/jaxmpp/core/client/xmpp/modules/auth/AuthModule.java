/*
 * Stand-in for the tigase jaxmpp library (XMPP client), which no registry serves: only the
 * members the app calls, talking a small XMPP-like line protocol to the XMPP stand-in server.
 */
package tigase.jaxmpp.core.client.xmpp.modules.auth;

import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;

/**
 * Authentication: the event of a refused login.
 */
public class AuthModule {

    public interface AuthFailedHandler extends EventHandler {

        void onAuthFailed(SessionObject sessionObject, SaslModule.SaslError error) throws JaxmppException;

        class AuthFailedEvent extends Event<AuthFailedHandler> {

            private final SessionObject sessionObject;
            private final SaslModule.SaslError error;

            public AuthFailedEvent(SessionObject sessionObject, SaslModule.SaslError error) {
                this.sessionObject = sessionObject;
                this.error = error;
            }

            @Override
            protected void dispatch(AuthFailedHandler handler) throws JaxmppException {
                handler.onAuthFailed(sessionObject, error);
            }
        }
    }
}
