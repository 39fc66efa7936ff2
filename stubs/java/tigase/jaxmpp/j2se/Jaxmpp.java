/*
 * Stand-in for the tigase jaxmpp library (XMPP client), which no registry serves: only the
 * members the app calls, talking a small XMPP-like line protocol to the XMPP stand-in server.
 */
package tigase.jaxmpp.j2se;

import android.util.Log;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.JaxmppCore;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.modules.auth.AuthModule;
import tigase.jaxmpp.core.client.xmpp.modules.auth.SaslModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.j2se.connection.ConnectionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The client over a TCP socket. The wire format is one stanza per line:
 * <ul>
 * <li>client: {@code <stream to='domain'/>}, then {@code <auth jid='user@domain' password='..'
 * resource='..'/>}; server: {@code <success jid='user@domain/resource'/>} or {@code <failure
 * condition='not-authorized'/>} (the connection stays open, e.g. for in-band registration);</li>
 * <li>{@code <iq id='..' type='get|set' query='..' .../>}, answered by {@code <iq id='..'
 * type='result|error' condition='..'/>};</li>
 * <li>{@code <presence/>}, {@code <message to='..'><body>..</body></message>} both ways, an empty
 * line as whitespace keepalive, {@code <close/>} to end the session.</li>
 * </ul>
 * {@link #login()} waits for the server's answer to the login; events run on the reader thread.
 */
public class Jaxmpp extends JaxmppCore {

    private static final String TAG = "jaxmpp";

    private static final int TIMEOUT = 30 * 1000;

    private final ConnectionConfiguration connectionConfiguration = new ConnectionConfiguration();

    private final Timer timer = new Timer("jaxmpp-timeouts", true);

    private final AtomicInteger ids = new AtomicInteger();

    private volatile Connection connection;

    public ConnectionConfiguration getConnectionConfiguration() {
        return connectionConfiguration;
    }

    @Override
    public boolean isConnected() {
        Connection c = connection;
        return c != null && c.loggedIn && !c.closed;
    }

    @Override
    public void login() throws JaxmppException {
        Connection old = connection;
        if (old != null) {
            old.close();
        }
        Connection c = new Connection();
        connection = c;
        c.open();
    }

    @Override
    public void disconnect() throws JaxmppException {
        Connection c = connection;
        if (c != null) {
            try {
                c.writeLine(new Stanza("close").getAsString());
            } catch (JaxmppException e) {
                Log.d(TAG, "close not sent: " + e.getMessage());
            }
            c.close();
        }
    }

    @Override
    public void keepalive() throws JaxmppException {
        openConnection().writeLine("");
    }

    @Override
    protected void send(Stanza stanza, final AsyncCallback callback) throws JaxmppException {
        final Connection c = openConnection();
        if ("iq".equals(stanza.getName())) {
            final String id = "c" + ids.incrementAndGet();
            stanza.setAttribute("id", id);
            if (callback != null) {
                c.callbacks.put(id, callback);
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        AsyncCallback pending = c.callbacks.remove(id);
                        if (pending != null) {
                            try {
                                pending.onTimeout();
                            } catch (JaxmppException e) {
                                Log.w(TAG, "timeout handler failed", e);
                            }
                        }
                    }
                }, TIMEOUT);
            }
        }
        c.writeLine(stanza.getAsString());
    }

    private Connection openConnection() throws JaxmppException {
        Connection c = connection;
        if (c == null || c.closed) {
            throw new JaxmppException("not connected");
        }
        return c;
    }

    /** One socket and its reader thread; a replaced connection's events are its own. */
    private class Connection {

        final Map<String, AsyncCallback> callbacks = new ConcurrentHashMap<>();
        final CountDownLatch loginAnswered = new CountDownLatch(1);
        final Socket socket = new Socket();
        Writer writer;
        volatile boolean loggedIn;
        volatile boolean closed;

        void open() throws JaxmppException {
            ConnectionConfiguration config = connectionConfiguration;
            try {
                socket.connect(new InetSocketAddress(config.getServer(), config.getPort()), TIMEOUT);
                writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
                final BufferedReader reader = new BufferedReader(
                        new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                new Thread("jaxmpp-reader") {
                    @Override
                    public void run() {
                        read(reader);
                    }
                }.start();
            } catch (IOException e) {
                close();
                throw new JaxmppException("cannot connect to " + config.getServer() + ":" + config.getPort(), e);
            }
            writeLine(new Stanza("stream").setAttribute("to", config.getDomain()).getAsString());
            writeLine(new Stanza("auth").setAttribute("jid", String.valueOf(config.getUserJID()))
                    .setAttribute("password", config.getUserPassword())
                    .setAttribute("resource", config.getResource()).getAsString());
            try {
                if (!loginAnswered.await(TIMEOUT, TimeUnit.MILLISECONDS)) {
                    close();
                    throw new JaxmppException("no answer to the login");
                }
            } catch (InterruptedException e) {
                close();
                throw new JaxmppException("login interrupted", e);
            }
            if (closed) {
                throw new JaxmppException("connection closed during the login");
            }
        }

        void read(BufferedReader reader) {
            try {
                String line;
                while ((line = reader.readLine()) != null) {
                    Stanza stanza = Stanza.parse(line);
                    if (stanza != null) {
                        handle(stanza);
                    }
                }
            } catch (IOException e) {
                Log.d(TAG, "connection lost: " + e.getMessage());
            } finally {
                close();
            }
        }

        void handle(Stanza stanza) {
            String name = stanza.getName();
            try {
                if ("success".equals(name)) {
                    loggedIn = true;
                    loginAnswered.countDown();
                    eventBus.fire(new LoggedInHandler.LoggedInEvent(sessionObject));
                } else if ("failure".equals(name)) {
                    loginAnswered.countDown();
                    // Every failure is reported as not_authorized, whatever the server sends; the
                    // real SASL module takes the condition from the failure element.
                    eventBus.fire(new AuthModule.AuthFailedHandler.AuthFailedEvent(sessionObject,
                            SaslModule.SaslError.not_authorized));
                } else if ("iq".equals(name) && ("result".equals(stanza.getAttribute("type"))
                        || "error".equals(stanza.getAttribute("type")))) {
                    AsyncCallback callback = callbacks.remove(String.valueOf(stanza.getAttribute("id")));
                    if (callback == null) {
                        return;
                    }
                    if ("result".equals(stanza.getAttribute("type"))) {
                        callback.onSuccess(stanza);
                    } else {
                        callback.onError(stanza, XMPPException.ErrorCondition.getByElementName(
                                stanza.getAttribute("condition")));
                    }
                } else {
                    // Any other stanza goes to the first module, in the order getModules gives,
                    // whose process returns true; the real library selects modules by their
                    // criteria instead.
                    for (XmppModule module : getModulesManager().getModules()) {
                        if (module.process(stanza)) {
                            break;
                        }
                    }
                }
            } catch (Exception e) {
                Log.w(TAG, "handling " + stanza.getAsString() + " failed", e);
            }
        }

        void writeLine(String line) throws JaxmppException {
            synchronized (this) {
                if (closed || writer == null) {
                    throw new JaxmppException("not connected");
                }
                try {
                    writer.write(line + "\n");
                    writer.flush();
                } catch (IOException e) {
                    throw new JaxmppException("write failed", e);
                }
            }
        }

        /** Closes the socket once; fires logged-out (if the user was in) and connection-closed. */
        void close() {
            synchronized (this) {
                if (closed) {
                    return;
                }
                closed = true;
            }
            try {
                socket.close();
            } catch (IOException e) {
                Log.d(TAG, "close: " + e.getMessage());
            }
            boolean wasLoggedIn = loggedIn;
            loggedIn = false;
            loginAnswered.countDown();
            if (wasLoggedIn) {
                eventBus.fire(new LoggedOutHandler.LoggedOutEvent(sessionObject));
            }
            eventBus.fire(new ConnectionManager.ConnectionClosedHandler.ConnectionClosedEvent(sessionObject));
        }
    }
}
