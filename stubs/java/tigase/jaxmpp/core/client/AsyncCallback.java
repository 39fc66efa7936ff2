/*
 * Stand-in for the tigase jaxmpp library (XMPP client), which no registry serves: only the
 * members the app calls, talking a small XMPP-like line protocol to the XMPP stand-in server.
 */
package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

/**
 * The answer to an IQ request: a result, an error or no answer in time.
 */
public interface AsyncCallback {

    void onError(Stanza responseStanza, XMPPException.ErrorCondition error) throws JaxmppException;

    void onSuccess(Stanza responseStanza) throws JaxmppException;

    void onTimeout() throws JaxmppException;
}
