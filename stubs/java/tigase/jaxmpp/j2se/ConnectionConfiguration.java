/*
 * Stand-in for the tigase jaxmpp library (XMPP client), which no registry serves: only the
 * members the app calls, talking a small XMPP-like line protocol to the XMPP stand-in server.
 */
package tigase.jaxmpp.j2se;

import tigase.jaxmpp.core.client.BareJID;

/**
 * Where and as whom the client logs in.
 */
public class ConnectionConfiguration {

    private String server;
    private int port = 5222;
    private BareJID userJID;
    private String userPassword;
    private String domain;
    private boolean disableTLS;
    private String resource;

    public String getServer() {
        return server;
    }

    public void setServer(String server) {
        this.server = server;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public BareJID getUserJID() {
        return userJID;
    }

    public void setUserJID(BareJID userJID) {
        this.userJID = userJID;
    }

    public String getUserPassword() {
        return userPassword;
    }

    public void setUserPassword(String userPassword) {
        this.userPassword = userPassword;
    }

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    /** The stand-in's protocol has no TLS; the flag is kept only. */
    public void setDisableTLS(boolean disableTLS) {
        this.disableTLS = disableTLS;
    }

    public String getResource() {
        return resource;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }
}
