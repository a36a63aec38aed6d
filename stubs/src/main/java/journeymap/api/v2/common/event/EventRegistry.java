// Stand-in for JourneyMap: one event type's subscribers.
package journeymap.api.v2.common.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

public class EventRegistry<E> {
    private record Subscriber<E>(String modId, Consumer<E> listener) {}

    private final List<Subscriber<E>> subscribers = new CopyOnWriteArrayList<>();

    public void subscribe(String modId, Consumer<E> listener) { subscribers.add(new Subscriber<>(modId, listener)); }

    /** Hands the event to every subscriber in order (the host's side) and returns it. */
    public E post(E event) {
        for (Subscriber<E> subscriber : subscribers) subscriber.listener().accept(event);
        return event;
    }
}
