/*
 * Stand-in for the tigase jaxmpp library (XMPP client), which no registry serves: only the
 * members the app calls, talking a small XMPP-like line protocol to the XMPP stand-in server.
 */
package tigase.jaxmpp.core.client.xmpp.modules.auth;

/**
 * SASL authentication: its failure conditions.
 */
public class SaslModule {

    /** The server refuses only with not-authorized (unknown user or wrong password). */
    public enum SaslError {
        not_authorized
    }
}
