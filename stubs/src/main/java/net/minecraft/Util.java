// Stand-in for Minecraft: the utility clock.
package net.minecraft;

public final class Util {
    /** Added to the wall clock, so tests can move time forward. */
    public static volatile long offset;

    private Util() {}

    public static long getMillis() { return System.currentTimeMillis() + offset; }
}
