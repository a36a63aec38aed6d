// Stand-in for Architectury: an event holding listeners of type L; invoker() calls them in order.
package dev.architectury.event;

public interface Event<L> {
    L invoker();
    void register(L listener);
}
