/*
 * Stand-in for the tigase jaxmpp library (XMPP client), which no registry serves: only the
 * members the app calls, talking a small XMPP-like line protocol to the XMPP stand-in server.
 */
package tigase.jaxmpp.core.client.xmpp.stanzas;

import tigase.jaxmpp.core.client.JID;

/**
 * A message stanza: sender, addressee and body text.
 */
public class Message extends Stanza {

    public Message() {
        super("message");
    }

    public JID getFrom() {
        String from = getAttribute("from");
        return from == null ? null : JID.jidInstance(from);
    }

    public void setTo(JID to) {
        setAttribute("to", to.toString());
    }

    public String getBody() {
        return getBodyText();
    }

    public void setBody(String body) {
        setBodyText(body);
    }
}
