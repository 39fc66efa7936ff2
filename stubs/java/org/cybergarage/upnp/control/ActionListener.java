/*
 * Stand-in for CyberLink for Java (org.cybergarage, UPnP): receives the control actions a device
 * gets. Returning false answers the control point with the action's error status.
 */
package org.cybergarage.upnp.control;

import org.cybergarage.upnp.Action;

public interface ActionListener {

    boolean actionControlReceived(Action action);
}
