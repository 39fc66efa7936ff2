package com.belnelia.nmagent.proxy;

import com.belnelia.base.util.LogUtil;
import com.belnelia.nmagent.proxy.xmpp.XMPPConfig;
import com.google.gson.JsonObject;

import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.xmpp.modules.chat.Chat;
import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Message;
import tigase.jaxmpp.j2se.Jaxmpp;

/**
 * Receives the push messages of the XMPP session and sends the box's short answers. An answer
 * goes to the last peer that sent a message (the phone), or to the push server itself while no
 * peer is known.
 */
public class MsgListener implements MessageModule.MessageReceivedHandler {
    private static final String TAG = "MsgListener";

    private static MsgListener sInstance = new MsgListener();

    private static Jaxmpp sJaxmpp;
    private static JID sPeer;

    private MsgListener() {
    }

    public static MsgListener getInstance() {
        return sInstance;
    }

    /** The session to answer through; set on each login. */
    public void setJaxmpp(Jaxmpp jaxmpp) {
        sJaxmpp = jaxmpp;
    }

    @Override
    public void onMessageReceived(SessionObject sessionObject, Chat chat, Message stanza) {
        LogUtil.d(TAG, "message from " + stanza.getFrom() + " : " + stanza.getBody());
        if (stanza.getFrom() != null) {
            sPeer = stanza.getFrom();
        }
    }

    /**
     * Sends {"cmd":cmd,"data":json} as a chat message, off the calling thread.
     */
    public static void sendEasyResponse(final int cmd, final String json) {
        final Jaxmpp jaxmpp = sJaxmpp;
        if (jaxmpp == null || !jaxmpp.isConnected()) {
            LogUtil.d(TAG, "xmpp not connected, response " + cmd + " dropped");
            return;
        }
        final JID to = sPeer != null ? sPeer : JID.jidInstance(BareJID.bareJIDInstance(XMPPConfig.getXmppDomain()));
        new Thread() {
            @Override
            public void run() {
                JsonObject body = new JsonObject();
                body.addProperty("cmd", cmd);
                body.addProperty("data", json);
                try {
                    jaxmpp.getModule(MessageModule.class).sendMessage(to, null, body.toString());
                    LogUtil.d(TAG, "response " + cmd + " sent to " + to);
                } catch (Exception e) {
                    LogUtil.e(TAG, "response " + cmd + " failed: " + e.getMessage());
                }
            }
        }.start();
    }
}
