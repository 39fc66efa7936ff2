package com.belnelia.nmagent;

import com.belnelia.base.util.LogUtil;
import com.belnelia.base.util.SPUtil;
import com.belnelia.nmagent.proxy.MsgManager;

/**
 * Keeps the XMPP push session up: logs in at start, then every xmpp_relogin_interval seconds asks
 * for a login again, which sends a keepalive while connected and logs in anew when not.
 */
public class XmppServer extends Thread {
    private static final String TAG = "XmppServer";

    public XmppServer() {
        super(TAG);
    }

    @Override
    public void run() {
        while (!isInterrupted()) {
            MsgManager.getInstance().login(false);
            int interval = 300;
            try {
                interval = Integer.parseInt(SPUtil.getString("xmpp_relogin_interval", "300"));
            } catch (NumberFormatException e) {
                LogUtil.e(TAG, e.getMessage());
            }
            try {
                Thread.sleep(interval * 1000L);
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
