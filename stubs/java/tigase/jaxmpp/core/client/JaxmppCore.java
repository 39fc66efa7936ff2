/*
 * Stand-in for the tigase jaxmpp library (XMPP client), which no registry serves: only the
 * members the app calls, talking a small XMPP-like line protocol to the XMPP stand-in server.
 */
package tigase.jaxmpp.core.client;

import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.eventbus.EventBus;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

/**
 * The client: session, modules, events; the connection is the subclass's.
 */
public abstract class JaxmppCore {

    /**
     * Holds one event bus and one session for the client. The context hands both to modules and
     * routes their send calls to the subclass's send. The modules manager is built over that
     * context, so each module reaches the client only through it.
     */
    public interface LoggedInHandler extends EventHandler {

        void onLoggedIn(SessionObject sessionObject);

        class LoggedInEvent extends Event<LoggedInHandler> {

            private final SessionObject sessionObject;

            public LoggedInEvent(SessionObject sessionObject) {
                this.sessionObject = sessionObject;
            }

            @Override
            protected void dispatch(LoggedInHandler handler) {
                handler.onLoggedIn(sessionObject);
            }
        }
    }

    public interface LoggedOutHandler extends EventHandler {

        void onLoggedOut(SessionObject sessionObject);

        class LoggedOutEvent extends Event<LoggedOutHandler> {

            private final SessionObject sessionObject;

            public LoggedOutEvent(SessionObject sessionObject) {
                this.sessionObject = sessionObject;
            }

            @Override
            protected void dispatch(LoggedOutHandler handler) {
                handler.onLoggedOut(sessionObject);
            }
        }
    }

    protected final EventBus eventBus = new EventBus();

    protected final SessionObject sessionObject = new SessionObject();

    private final Context context = new Context() {
        @Override
        public EventBus getEventBus() {
            return eventBus;
        }

        @Override
        public SessionObject getSessionObject() {
            return sessionObject;
        }

        @Override
        public void send(Stanza stanza, AsyncCallback callback) throws JaxmppException {
            JaxmppCore.this.send(stanza, callback);
        }
    };

    private final XmppModulesManager modulesManager = new XmppModulesManager(context);

    public EventBus getEventBus() {
        return eventBus;
    }

    public SessionObject getSessionObject() {
        return sessionObject;
    }

    public Context getContext() {
        return context;
    }

    public XmppModulesManager getModulesManager() {
        return modulesManager;
    }

    public <T extends XmppModule> T getModule(Class<T> type) {
        return modulesManager.getModule(type);
    }

    /** True while the connection is open and the user logged in. */
    public abstract boolean isConnected();

    public abstract void login() throws JaxmppException;

    public abstract void disconnect() throws JaxmppException;

    /** Sends a whitespace keepalive. */
    public abstract void keepalive() throws JaxmppException;

    protected abstract void send(Stanza stanza, AsyncCallback callback) throws JaxmppException;
}
