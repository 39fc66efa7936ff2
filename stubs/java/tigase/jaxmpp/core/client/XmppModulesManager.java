/*
 * Stand-in for the tigase jaxmpp library (XMPP client), which no registry serves: only the
 * members the app calls, talking a small XMPP-like line protocol to the XMPP stand-in server.
 */
package tigase.jaxmpp.core.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The client's modules, one per class; a module registered again replaces the earlier one.
 */
public class XmppModulesManager {

    private final Context context;
    private final Map<Class<?>, XmppModule> modules = new LinkedHashMap<>();

    XmppModulesManager(Context context) {
        this.context = context;
    }

    public synchronized <T extends XmppModule> T register(T module) {
        module.setContext(context);
        modules.put(module.getClass(), module);
        return module;
    }

    @SuppressWarnings("unchecked")
    public synchronized <T extends XmppModule> T getModule(Class<T> type) {
        return (T) modules.get(type);
    }

    public synchronized List<XmppModule> getModules() {
        return new ArrayList<>(modules.values());
    }
}
