/*
 * Stand-in for the tigase jaxmpp library (XMPP client), which no registry serves: only the
 * members the app calls, talking a small XMPP-like line protocol to the XMPP stand-in server.
 */
package tigase.jaxmpp.core.client.xmpp.modules.flexible_offline;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;

import java.util.List;

/**
 * Offline messages kept by the server: how many wait, and dropping them.
 */
public class FlexibleOfflineMessageRetrieval extends XmppModule {

    /** The answer's "count" attribute gives the number of waiting messages. */
    public void getOfflineMessagesInfo(AsyncCallback callback) throws JaxmppException {
        send(iq("get", "offline-info"), callback);
    }

    /** Drops the messages of the given nodes, or all of them when nodes is null. */
    public void removeOfflineMessages(List<String> nodes, AsyncCallback callback) throws JaxmppException {
        send(iq("set", "offline-remove").setAttribute("nodes",
                nodes == null ? null : android.text.TextUtils.join(",", nodes)), callback);
    }
}
