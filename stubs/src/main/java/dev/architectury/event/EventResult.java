// Stand-in for Architectury: a listener's result (pass, or interrupt with false).
package dev.architectury.event;

public final class EventResult {
    /**
     * Lacks Architectury's interruptTrue, interruptDefault and value().
     */
    private static final EventResult PASS = new EventResult(false), FALSE = new EventResult(true);
    private final boolean interrupt;

    private EventResult(boolean interrupt) { this.interrupt = interrupt; }

    public static EventResult pass() { return PASS; }
    public static EventResult interruptFalse() { return FALSE; }

    public boolean interruptsFurtherEvaluation() { return interrupt; }

    @Override public String toString() { return interrupt ? "interrupt(false)" : "pass"; }
}
