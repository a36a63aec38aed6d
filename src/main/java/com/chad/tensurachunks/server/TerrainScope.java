/*
 * Holds a thread-local stack of source-and-permission contexts that decides which claim rule
 * governs a terrain change. enter and exit must be paired, and the innermost context wins. Fire
 * changes are checked against the target position alone; other permissions are checked between the
 * source and the target.
 */
package com.chad.tensurachunks.server;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public final class TerrainScope {
    /**
     * source is stored immutable, so later changes to the caller's position do not alter it.
     * permission must be non-null, because allowed calls equals on it.
     */
    private record Context(BlockPos source, String permission) {
    }

    private static final ThreadLocal<Deque<Context>> CONTEXT = ThreadLocal.withInitial(ArrayDeque::new);

    private TerrainScope() {
    }

    public static void enter(BlockPos pos, String permission) {
        CONTEXT.get().push(new Context(pos.immutable(), permission));
    }

    public static void exit() {
        Deque<Context> deque = CONTEXT.get();
        if (!deque.isEmpty()) {
            deque.pop();
        }
        if (deque.isEmpty()) {
            // Removing the empty stack leaves no per-thread state behind; the next get creates a
            // new deque.
            CONTEXT.remove();
        }
    }

    // Fire spread is checked as an environment rule; other changes are checked across claim boundaries.
    public static boolean allowed(Level level, BlockPos pos) {
        // With context "fire", the result is environment(level, pos, "fire"). With a context such
        // as source A and permission "explosion", the result is boundaryAllowed(level, A, pos,
        // "explosion").
        Context context = CONTEXT.get().peek();
        // With no enclosing scope, a change is allowed.
        return context == null || context.permission.equals("fire")
                ? context == null || ClaimsProtection.environment(level, pos, "fire")
                : ClaimsProtection.boundaryAllowed(level, context.source, pos, context.permission);
    }
}
