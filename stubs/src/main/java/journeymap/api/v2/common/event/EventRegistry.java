// Stand-in for JourneyMap: one event type's subscribers.
package journeymap.api.v2.common.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventRegistry<E> {
    private final List<Consumer<E>> listeners = new CopyOnWriteArrayList<>();

    public void subscribe(String modId, Consumer<E> listener) { listeners.add(listener); }

    /** Hands the event to every subscriber in order (the host's side) and returns it. */
    public E post(E event) {
        for (Consumer<E> listener : listeners) listener.accept(event);
        return event;
    }
}
