// Stand-in for the tensuraquests mod: limits each player to a few requests per window of game ticks.
package com.chad.tensuraquests.network;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class RequestLimiter {
    public static final int MAX_REQUESTS = 8;
    public static final long WINDOW_TICKS = 20;
    private final Map<UUID, long[]> windows = new HashMap<>();

    /** Counts a request at gameTime; false when the player already used MAX_REQUESTS in the current window. */
    public synchronized boolean allow(UUID player, long gameTime) {
        long[] w = windows.computeIfAbsent(player, k -> new long[]{gameTime, 0});
        if (gameTime < w[0] || gameTime - w[0] >= WINDOW_TICKS) { w[0] = gameTime; w[1] = 0; }
        if (w[1] >= MAX_REQUESTS) return false;
        w[1]++;
        return true;
    }

    public synchronized void remove(UUID player) { windows.remove(player); }

    public synchronized void clear() { windows.clear(); }
}
