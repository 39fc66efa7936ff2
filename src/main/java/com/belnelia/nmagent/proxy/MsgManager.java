/*
 * Waits in the background until a server address is configured, stores its host and port, and then
 * starts the XMPP login with the device serial number and a fixed password. Each call to login
 * starts a new thread. That thread polls the "xmpp_url" setting every 3 seconds until it yields a
 * host and a port, and saves them as "mes_host" and "mes_port". XMPPConfig reads those keys when
 * XMPPUtil sets up the connection. The hand-off to XMPPUtil.login happens on the same thread, so
 * the storing always comes first.
 */
package com.belnelia.nmagent.proxy;

import android.text.TextUtils;

import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.nmagent.proxy.xmpp.XMPPUtil;
import com.belnelia.nmagent.util.CommUtil;
import com.belnelia.nmagent.util.DeviceUtil;

/**
 * 消息处理
 */
public class MsgManager {
    private static final String TAG = "MsgManager";

    private static MsgManager sInstance = new MsgManager();

    /**
     * These fields live on the singleton, so once they are set, later login calls skip the polling
     * loop and go straight to XMPPUtil.
     */
    String serverIp = "";
    String serverPort = "";

    private MsgManager() {
    }

    public static MsgManager getInstance(){
        return sInstance;
    }

    /**
     * Shortcut for a non-forced login, which XMPPUtil throttles to one attempt per 60 seconds.
     */
    public void login(boolean relogin){
        login(relogin,false);
    }
    /**
     * 登录
     * @param relogin
     * @param force
     */
    public void login(final boolean relogin,final boolean force) {
        new Thread(){
            @Override
            public void run() {
                super.run();
                // 等待服务器地址（host:port）写入配置
                while(TextUtils.isEmpty(serverIp)&&TextUtils.isEmpty(serverPort)){
                    // The pause comes before the read, so every pass pauses first, including the
                    // first one.
                    CommUtil.waitFor(3000);
                    String mesUrl = SPUtil.getString("xmpp_url", "");
                    LogUtil.d(TAG, "getted mesurl = " + mesUrl);
                    if(!TextUtils.isEmpty(mesUrl)){
                        int posStart = mesUrl.indexOf(":");
                        if(posStart!=-1){
                            serverIp = mesUrl.substring(0, posStart);
                            serverPort = mesUrl.substring(posStart+1);
                            SPUtil.putString("mes_host", serverIp);
                            SPUtil.putString("mes_port", serverPort);
                        }
                    }
                }
                // relogin and force are passed through unchanged and decide whether XMPPUtil sends
                // a keepalive, disconnects, or schedules a fresh login.
                XMPPUtil.getInstance().login(DeviceUtil.getSerialNumber(), PWD, relogin, force);
            }
        }.start();
    }

    public static final String PWD = "XMPP_PASSWORD_PLACEHOLDER";

}
