/*
 * Drives one process-wide Jaxmpp client through login, reconnection, registration and
 * offline-message cleanup. The public login records the credentials and then does one of three
 * things: it sends a keepalive on the "keepalive" thread, disconnects a live connection, or
 * schedules loginRunnable on the main-thread Handler. loginRunnable reloads the relogin interval
 * and starts a new thread, which configures the server, port, JID, password and modules from
 * XMPPConfig and calls xmpp.login(). Event handlers tie the steps together. Logout schedules
 * another login, login hands the client to MsgListener and clears offline messages, and an auth
 * failure tries in-band registration before logging in again. All of this shares static state: the
 * credentials, the last login time, the two Handlers and a flag that limits handler registration
 * to one time.
 */
package com.belnelia.nmagent.proxy.xmpp;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.Log;

import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.PackageUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.nmagent.proxy.MsgListener;
import com.belnelia.tvliveremote.IAgentInterface;

import tigase.jaxmpp.core.client.AsyncCallback;
import tigase.jaxmpp.core.client.BareJID;
import tigase.jaxmpp.core.client.JID;
import tigase.jaxmpp.core.client.JaxmppCore;
import tigase.jaxmpp.core.client.SessionObject;
import tigase.jaxmpp.core.client.XMPPException;
import tigase.jaxmpp.core.client.exceptions.JaxmppException;
import tigase.jaxmpp.core.client.xmpp.modules.PingModule;
import tigase.jaxmpp.core.client.xmpp.modules.auth.AuthModule;
import tigase.jaxmpp.core.client.xmpp.modules.auth.SaslModule;
import tigase.jaxmpp.core.client.xmpp.modules.chat.MessageModule;
import tigase.jaxmpp.core.client.xmpp.modules.flexible_offline.FlexibleOfflineMessageRetrieval;
import tigase.jaxmpp.core.client.xmpp.modules.presence.PresenceModule;
import tigase.jaxmpp.core.client.xmpp.modules.registration.InBandRegistrationModule;
import tigase.jaxmpp.core.client.xmpp.stanzas.Stanza;
import tigase.jaxmpp.j2se.Jaxmpp;
import tigase.jaxmpp.j2se.Presence;
import tigase.jaxmpp.j2se.connection.ConnectionManager;

/**
 * 消息处理
 */
public class XMPPUtil {
    public static final String TAG = "XMPPUtil";
    static final Jaxmpp xmpp = new Jaxmpp();
    /**
     * Seconds; pingRunnable multiplies it by 1000 to get the repost delay.
     */
    public static final int PING_DELAY = 30;

    /**
     * Time of the last accepted login call. Non-forced calls within 60 s of it are dropped, and a
     * failed attempt resets it to 0 so the next call gets through.
     */
    private static long loginTime;
    private static Handler mHandler;
    private static String username;
    private static String password;
    /**
     * Milliseconds. It starts at 60000 and is replaced on each loginRunnable run by the stored
     * setting in seconds, whose default is 300, giving 300000.
     */
    private static int reloginInterval;
    private static HandlerThread keepAliveThread;
    private static Handler keepAliveHandler;
    /**
     * loginRunnable runs on every attempt, so this flag stops the same event handlers from being
     * added to the EventBus again each time.
     */
    private static boolean handlersAdded;

    static {
        // Added once during class initialisation. Any logout schedules loginRunnable after 3 s,
        // which makes the client keep reconnecting.
        xmpp.getEventBus().addHandler(JaxmppCore.LoggedOutHandler.LoggedOutEvent.class, new JaxmppCore.LoggedOutHandler() {
            @Override
            public void onLoggedOut(SessionObject sessionObject) {
                LogUtil.d(TAG, " onLoggedOut ");
                XMPPUtil.login(3000);
            }
        });

        // After login, the client goes to MsgListener before presence is sent and offline messages
        // are fetched.
        xmpp.getEventBus().addHandler(JaxmppCore.LoggedInHandler.LoggedInEvent.class, new JaxmppCore.LoggedInHandler() {
            @Override
            public void onLoggedIn(SessionObject sessionObject) {
                LogUtil.d(TAG, " onLoggedIn ");
                MsgListener.getInstance().setJaxmpp(xmpp);
                getOfflineMsg();
            }
        });

        // keepalive() is posted to this dedicated looper thread rather than run on the caller's
        // thread.
        keepAliveThread = new HandlerThread("keepalive");
        keepAliveThread.start();
        keepAliveHandler = new Handler(keepAliveThread.getLooper());
    }

    /**
     * Static initialisers run in text order, so mHandler is set by the next block, after these
     * event handlers are registered. The handlers only use mHandler when an event fires later.
     */
    private static XMPPUtil sInstance = new XMPPUtil();
    public static XMPPUtil getInstance(){
        return sInstance;
    }

    static {
        // loginRunnable and pingRunnable run on the main looper. loginRunnable moves the network
        // work onto a new thread.
        mHandler = new Handler(Looper.getMainLooper());
        reloginInterval = 60*1000;// 重连间隔（毫秒）
    }

    /**
     * 登录
     * @param delay
     */
    private static void login(long delay){
        // Removing before posting keeps at most one pending attempt. For example, login(3000)
        // followed by login(60000) leaves only the 60-second one.
        mHandler.removeCallbacks(loginRunnable);
        mHandler.postDelayed(loginRunnable, delay);
    }

    /**
     * xmpp登录
     * @param user
     * @param pwd
     * @param force
     */
    public static void login(String user,String pwd,boolean relogin,boolean force){
        LogUtil.d(TAG, " login relogin : "+relogin+"; force : "+force+"; loginTime : "+loginTime);
        // The throttle: if the last accepted call was 20 s ago and force is false, the call
        // returns here. force always gets past it.
        if(!force&&System.currentTimeMillis()-loginTime<60000L){
            LogUtil.d(TAG, "xmpp has already login "+(System.currentTimeMillis()-loginTime)+"ms later. return ");
            return;
        }
        // The time is recorded before any connection work, so the throttle counts attempts, not
        // successful logins.
        loginTime = System.currentTimeMillis();
        username = user;
        password = pwd;

        // Only a plain call (no force, no relogin) with a live connection gets a keepalive and
        // returns. Every other case reconnects.
        if(!force&&!relogin&&xmpp.isConnected()) {
            try {
                LogUtil.d(TAG, "xmpp has already connected" + Thread.currentThread().getName());
                keepAliveHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            LogUtil.d(TAG, "xmpp has already connected++" + Thread.currentThread().getName());
                            xmpp.keepalive();
                        } catch (JaxmppException e) {
                            e.printStackTrace();
                        }
                    }
                });
                return;
            }catch (Exception e){
                e.printStackTrace();
            }
        }

        // When connected, this branch disconnects but schedules nothing itself, so reconnecting is
        // left to the event handlers above. When not connected, a login is scheduled after 3 s.
        if(xmpp.isConnected()) {
            try {
                xmpp.disconnect();
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            XMPPUtil.login(3000);
        }
    }


    /**
     * Runs on the main looper through mHandler, so it only reads settings and hands the blocking
     * work to a new thread.
     */
    private static Runnable loginRunnable = new Runnable() {
        @Override
        public void run() {
            try{
                // The setting is in seconds, so "300" gives 300000 ms. An unparsable value keeps
                // the previous interval.
                reloginInterval = Integer.parseInt(SPUtil.getString("xmpp_relogin_interval","300"))*1000;
            }catch (Exception e){
                e.printStackTrace();
            }
            try {
                new Thread(){
                    @Override
                    public void run() {
                        try {
                            LogUtil.d(TAG, " --KEYPATH-- xmpp login  username : " + username + " serverHost : " + XMPPConfig.getXmppServerHost() + " serverPort : " + XMPPConfig.getXmppServerPort() + "; pro id : " + android.os.Process.myPid() + " reloginDelay : " + reloginInterval);
                            // The whole configuration is applied again on each attempt, using the
                            // current stored host, port, domain and credentials.
                            Presence.initialize(xmpp);
                            xmpp.getSessionObject().setProperty("COMPRESSION_DISABLED", true);
                            xmpp.getConnectionConfiguration().setServer(XMPPConfig.getXmppServerHost());
                            xmpp.getConnectionConfiguration().setPort(XMPPConfig.getXmppServerPort());
                            xmpp.getConnectionConfiguration().setUserJID(BareJID.bareJIDInstance(username + "@" + XMPPConfig.getXmppDomain()));
                            xmpp.getConnectionConfiguration().setUserPassword(password);
                            xmpp.getConnectionConfiguration().setDomain(XMPPConfig.getXmppDomain());
                            // The connection is made without TLS, and stream compression is also
                            // turned off through the session property above.
                            xmpp.getConnectionConfiguration().setDisableTLS(true);
                            xmpp.getConnectionConfiguration().setResource(PackageUtil.getAppkey());
                            xmpp.getModulesManager().register(new PingModule());
                            xmpp.getModulesManager().register(new MessageModule());
                            xmpp.getModulesManager().register(new FlexibleOfflineMessageRetrieval());

                            if (!handlersAdded) {
                            handlersAdded = true;
                            xmpp.getEventBus().addHandler(MessageModule.MessageReceivedHandler.MessageReceivedEvent.class, MsgListener.getInstance());
                            xmpp.getEventBus().addHandler(ConnectionManager.ConnectionClosedHandler.ConnectionClosedEvent.class,new ConnectionManager.ConnectionClosedHandler() {
                                @Override
                                public void onConnectionClosed(SessionObject sessionObject) {
                                    LogUtil.d(TAG, " onConnectionClosed ");
                                    removeLogCallback();
                                }
                            });
                            // 认证失败时尝试注册账号，注册成功后重新登录
                            xmpp.getEventBus().addHandler(AuthModule.AuthFailedHandler.AuthFailedEvent.class,new AuthModule.AuthFailedHandler() {
                                @Override
                                public void onAuthFailed(SessionObject sessionObject, SaslModule.SaslError error) throws JaxmppException {
                                    Log.w(TAG, " AuthFailedEvent() " + error);
                                    try {
                                        InBandRegistrationModule inBandRegistrationModule=new InBandRegistrationModule();
                                        inBandRegistrationModule.setContext(xmpp.getContext());
                                        inBandRegistrationModule.register(username,password,null,new AsyncCallback(){
                                            @Override
                                            public void onError(Stanza stanza, XMPPException.ErrorCondition errorCondition) throws JaxmppException {
                                                LogUtil.d(TAG, " -- register onError");
                                            }

                                            @Override
                                            public void onSuccess(Stanza stanza) throws JaxmppException {
                                                LogUtil.d(TAG, " -- register onSuccess");
                                                login(3000);
                                            }

                                            @Override
                                            public void onTimeout() throws JaxmppException {
                                                LogUtil.d(TAG, " -- register onTimeout");

                                            }
                                        });
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            }
                            // An existing connection is dropped first so login() always starts a
                            // new session.
                            if(xmpp.isConnected()) {
                                xmpp.disconnect();
                            }
                            xmpp.login();
                        } catch (Exception e) {
                            LogUtil.e(TAG, e.getMessage());
                            // No retry is scheduled here. Clearing loginTime only lets the next
                            // public login call get past the 60-second throttle.
                            loginTime=0;
                        }
                    }
                }.start();
            } catch (Exception e) {
                LogUtil.e(TAG, e.getMessage());
                XMPPUtil.login(reloginInterval);
            }
        }
    }
   ;

    /**
     * Passes the callback to LogUtil and logs any exception instead of throwing it.
     */
    public static void addLogCallback(IAgentInterface callback){
        try {
            LogUtil.addLogCallback(callback);
        }catch (Exception e){
            LogUtil.e(TAG, e.getMessage());
        }
    }

    public static void addXMPPCallback(IAgentInterface callback){
    }

    /**
     * Called when the connection closes, so log output stops going to the registered callback.
     */
    public static void removeLogCallback(){
        try {
            LogUtil.removeLogCallback();
        }catch (Exception e){
            LogUtil.e(TAG, e.getMessage());
        }
    }

    /**
     * Pings the user's own bare JID and reposts itself every PING_DELAY seconds on the main
     * looper. Error and timeout replies only log, and the loop goes on.
     */
    private static Runnable pingRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                xmpp.getModule(PingModule.class).ping(JID.jidInstance(BareJID.bareJIDInstance(username+"@"+XMPPConfig.getXmppDomain())), new PingModule.PingAsyncCallback() {
                    @Override
                    protected void onPong(long time) {

                    }

                    @Override
                    public void onError(Stanza responseStanza, XMPPException.ErrorCondition error) throws JaxmppException {
                        LogUtil.d(TAG, " onError "+responseStanza.getAsString());
                    }

                    @Override
                    public void onTimeout() throws JaxmppException {
                        LogUtil.d(TAG, " onTimeout ");
                    }
                });
            } catch (JaxmppException e) {
                e.printStackTrace();
                // If sending the ping throws, any pending ping is dropped, a login is scheduled
                // after reloginInterval, and the ping is not reposted.
                mHandler.removeCallbacks(pingRunnable); //停止ping
                XMPPUtil.login(reloginInterval);
                return;
            }
            mHandler.postDelayed(pingRunnable, PING_DELAY * 1000);
        }
    };

    /**
     * 获取离线消息
     */
    private static void getOfflineMsg(){
        // Sends initial presence, then asks the server for offline message info. When that
        // succeeds, it asks the server to remove offline messages, passing null as the selection.
        // Failures at each step only log.
        final PresenceModule presenceModule=xmpp.getModulesManager().getModule(PresenceModule.class);
        try {
            presenceModule.sendInitialPresence();
            final FlexibleOfflineMessageRetrieval retrieval=xmpp.getModule(FlexibleOfflineMessageRetrieval.class);
            // The retrieval module is only registered inside loginRunnable, so its presence is
            // checked before use.
            if(retrieval!=null) {
                retrieval.getOfflineMessagesInfo(new AsyncCallback(){
                    @Override
                    public void onError(Stanza responseStanza, XMPPException.ErrorCondition error) throws JaxmppException {
                        LogUtil.d(TAG, "offline error");
                    }

                    @Override
                    public void onSuccess(Stanza responseStanza) throws JaxmppException {
                        LogUtil.d(TAG, "offline response:" + responseStanza.getAsString());
                        retrieval.removeOfflineMessages(null, new AsyncCallback() {
                            @Override
                            public void onError(Stanza responseStanza, XMPPException.ErrorCondition error) throws JaxmppException {
                                LogUtil.d(TAG, "remvoe offline msg error");
                            }

                            @Override
                            public void onSuccess(Stanza responseStanza) throws JaxmppException {
                                LogUtil.d(TAG, "remvoe offline msg success");
                            }

                            @Override
                            public void onTimeout() throws JaxmppException {

                            }
                        });
                    }

                    @Override
                    public void onTimeout() throws JaxmppException {
                        LogUtil.d(TAG, "offline timeout");
                    }
                });
            }else{
                LogUtil.d(TAG, "retrieval is null ");
            }
        } catch (JaxmppException e) {
            e.printStackTrace();
        }
    }



}
