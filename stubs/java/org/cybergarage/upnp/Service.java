/*
 * Stand-in for CyberLink for Java (org.cybergarage, UPnP): a service of a device (its type and
 * actions).
 */
package org.cybergarage.upnp;

import java.util.LinkedHashMap;
import java.util.Map;

public class Service {

    private final String serviceType;
    private final Map<String, Action> actions = new LinkedHashMap<>();

    public Service(String serviceType) {
        this.serviceType = serviceType;
    }

    public String getServiceType() {
        return serviceType;
    }

    public void addAction(Action action) {
        actions.put(action.getName(), action);
    }

    Action getAction(String name) {
        return actions.get(name);
    }
}
