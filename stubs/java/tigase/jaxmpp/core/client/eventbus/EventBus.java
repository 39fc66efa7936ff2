/*
 * Stand-in for the tigase jaxmpp library (XMPP client), which no registry serves: only the
 * members the app calls, talking a small XMPP-like line protocol to the XMPP stand-in server.
 */
package tigase.jaxmpp.core.client.eventbus;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Hands each fired event to the handlers added for its class, in the order they were added.
 */
public class EventBus {

    private static final String TAG = "jaxmpp";

    private final Map<Class<?>, Set<EventHandler>> handlers = new HashMap<>();

    public synchronized <H extends EventHandler> void addHandler(Class<? extends Event<H>> type, H handler) {
        Set<EventHandler> set = handlers.get(type);
        if (set == null) {
            set = new LinkedHashSet<>();
            handlers.put(type, set);
        }
        set.add(handler);
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void fire(Event<?> event) {
        List<EventHandler> targets;
        synchronized (this) {
            Set<EventHandler> set = handlers.get(event.getClass());
            targets = set == null ? new ArrayList<EventHandler>() : new ArrayList<>(set);
        }
        for (EventHandler handler : targets) {
            try {
                ((Event) event).dispatch(handler);
            } catch (Exception e) {
                Log.w(TAG, "handler of " + event.getClass().getSimpleName() + " failed", e);
            }
        }
    }
}
