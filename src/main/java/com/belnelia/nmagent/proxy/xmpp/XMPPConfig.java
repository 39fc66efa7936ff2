/*
 * Static accessors that read the XMPP connection settings from SPUtil storage with fallback
 * defaults, and build Jabber IDs from the device serial number and the configured domain. XMPPUtil
 * reads the host and port on each login attempt, so stored changes take effect on the next
 * attempt.
 */
package com.belnelia.nmagent.proxy.xmpp;

import com.belnelia.BaseApplication;
import com.belnelia.base.util.SPUtil;
import com.belnelia.nmagent.util.DeviceUtil;

/**
 * 获取xmpp相关设置
 */
public class XMPPConfig {

    public static String getXmppServerHost() {
        return SPUtil.getString("mes_host", "");
    }

    /**
     * An empty or non-numeric "mes_port" makes parseInt throw, so the method returns 5222. A
     * stored "5223" returns 5223.
     */
    public static int getXmppServerPort() {
        int xmppPort = 5222;
        try {
            try {
                String portStr = SPUtil.getString("mes_port", "");
                xmppPort = Integer.parseInt(portStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Throwable e) {

        }

        return xmppPort;
    }

    public static String getXmppDomain() {
        return SPUtil.getString("xmpp_domain", "belnelia");
    }

    /**
     * A null game name gives "", and "chess" gives "chess@" plus the domain.
     */
    public String getParticipantForGame(String gameName){
        return (null == gameName ? "" : (gameName + "@" + getXmppDomain()));
    }

    /**
     * Full JID in the form serial@domain/packageName, so the resource part is the app's package
     * name.
     */
    public static String getUserDeviceId() {
        return DeviceUtil.getSerialNumber()+"@"+getXmppDomain()+"/"+ BaseApplication.getContext().getPackageName();
    }
}
