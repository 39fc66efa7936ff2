/*
 * Stand-in for the tigase jaxmpp library (XMPP client), which no registry serves: only the
 * members the app calls, talking a small XMPP-like line protocol to the XMPP stand-in server.
 */
package tigase.jaxmpp.core.client.xmpp.modules.chat;

import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XmppModule;
import tigase.jaxmpp.core.client.eventbus.Event;
import tigase.jaxmpp.core.client.eventbus.EventHandler;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;

/**
 * Chat messages: fires an event for each one received and sends them.
 */
public class MessageModule extends XmppModule {

    public interface MessageReceivedHandler extends EventHandler {

        void onMessageReceived(SessionObject sessionObject, Chat chat, Message stanza);

        class MessageReceivedEvent extends Event<MessageReceivedHandler> {

            private final SessionObject sessionObject;
            private final Chat chat;
            private final Message stanza;

            public MessageReceivedEvent(SessionObject sessionObject, Chat chat, Message stanza) {
                this.sessionObject = sessionObject;
                this.chat = chat;
                this.stanza = stanza;
            }

            @Override
            protected void dispatch(MessageReceivedHandler handler) {
                handler.onMessageReceived(sessionObject, chat, stanza);
            }
        }
    }

    @Override
    public boolean process(Stanza stanza) {
        if (!(stanza instanceof Message)) {
            return false;
        }
        Message message = (Message) stanza;
        // A new Chat is made for each incoming message, and none when the sender is missing; the
        // real module reuses one Chat per peer through its chat manager.
        Chat chat = message.getFrom() == null ? null : new Chat(message.getFrom());
        context.getEventBus().fire(new MessageReceivedHandler.MessageReceivedEvent(
                context.getSessionObject(), chat, message));
        return true;
    }

    public Message sendMessage(JID toJID, String subject, String message) throws JaxmppException {
        Message stanza = new Message();
        stanza.setTo(toJID);
        stanza.setAttribute("type", "chat");
        stanza.setAttribute("subject", subject);
        stanza.setBody(message);
        send(stanza, null);
        return stanza;
    }
}
