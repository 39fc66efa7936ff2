/*
 * Stand-in for the tigase jaxmpp library (XMPP client), which no registry serves: only the
 * members the app calls, talking a small XMPP-like line protocol to the XMPP stand-in server.
 */
package tigase.jaxmpp.core.client;

/**
 * An XMPP error, named by its condition.
 */
public class XMPPException extends Exception {

    /** The error conditions the server sends back. */
    public enum ErrorCondition {
        bad_request("bad-request"),
        conflict("conflict"),
        feature_not_implemented("feature-not-implemented"),
        not_authorized("not-authorized");

        private final String elementName;

        ErrorCondition(String elementName) {
            this.elementName = elementName;
        }

        /** The condition of that element name; bad_request when the name is unknown. */
        public static ErrorCondition getByElementName(String name) {
            for (ErrorCondition condition : values()) {
                if (condition.elementName.equals(name)) {
                    return condition;
                }
            }
            return bad_request;
        }
    }
}
