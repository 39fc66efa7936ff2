/*
 * Stand-in for CyberLink for Java (org.cybergarage, UPnP): the host's network interfaces. The
 * stand-in device serves on the loopback only, so its one host address is 127.0.0.1.
 */
package org.cybergarage.net;

public class HostInterface {

    public static final String LOOPBACK_ADDRESS = "127.0.0.1";

    /** The n-th address the device may serve on: only n == 0, the loopback. */
    public static String getHostAddress(int n) {
        return n == 0 ? LOOPBACK_ADDRESS : "";
    }
}
