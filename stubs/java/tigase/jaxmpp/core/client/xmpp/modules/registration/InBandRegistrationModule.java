/*
 * Stand-in for the tigase jaxmpp library (XMPP client), which no registry serves: only the
 * members the app calls, talking a small XMPP-like line protocol to the XMPP stand-in server.
 */
package tigase.jaxmpp.core.client.xmpp.modules.registration;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;

/**
 * In-band registration: creates an account on the server over the open (unauthenticated)
 * connection.
 */
public class InBandRegistrationModule extends XmppModule {

    public void register(String username, String password, String email, AsyncCallback callback)
            throws JaxmppException {
        send(iq("set", "register").setAttribute("username", username).setAttribute("password", password)
                .setAttribute("email", email), callback);
    }
}
