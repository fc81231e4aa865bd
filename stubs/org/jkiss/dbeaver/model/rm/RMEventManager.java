package org.jkiss.dbeaver.model.rm;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Stand-in for the host platform's event manager: delivers each event to the listeners the host registers. */
public class RMEventManager {
    private static final List<Consumer<RMEvent>> listeners = new CopyOnWriteArrayList<>();

    public static void addEventListener(Consumer<RMEvent> listener) {
        listeners.add(listener);
    }

    public static void fireEvent(RMEvent event) {
        listeners.forEach(listener -> listener.accept(event));
    }
}
