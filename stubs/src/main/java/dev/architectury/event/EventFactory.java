// Stand-in for Architectury: builds events whose invoker returns the first interrupting EventResult, else pass.
package dev.architectury.event;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public final class EventFactory {
    private EventFactory() {}

    public static <L> Event<L> createEventResult(Class<L> type) {
        List<L> listeners = new CopyOnWriteArrayList<>();
        L invoker = type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                return switch (method.getName()) {
                    case "equals" -> proxy == args[0];
                    case "hashCode" -> System.identityHashCode(proxy);
                    default -> type.getSimpleName() + " invoker";
                };
            }
            for (L listener : listeners) {
                Object result;
                try { result = method.invoke(listener, args); } catch (InvocationTargetException e) { throw e.getCause(); }
                if (result instanceof EventResult r && r.interruptsFurtherEvaluation()) return r;
            }
            return EventResult.pass();
        }));
        return new Event<>() {
            public L invoker() { return invoker; }
            public void register(L listener) { listeners.add(listener); }
        };
    }
}
