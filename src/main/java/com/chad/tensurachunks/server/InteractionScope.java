/*
 * Tracks, per server thread, a stack of scopes naming the block cells a player was just cleared to
 * change, so a block-state hook can ask allowed whether a proposed change stays inside that
 * clearance. enter checks claim permission and pushes a scope for the clicked cell plus a matching
 * door half; release pushes a player-less scope that may only unpress a button. allowed reads only
 * the top scope, and exit pops it and drops the thread-local once the stack is empty.
 */
package com.chad.tensurachunks.server;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

/** Keeps explicitly authorized block interactions from drifting into a different block state. */
public final class InteractionScope {
    /**
     * release is true only for button-unpress scopes, and those carry a null player.
     */
    private record Use(Level level, Set<BlockPos> cells, boolean release, Player player) {}

    private static final ThreadLocal<Deque<Use>> USES = ThreadLocal.withInitial(ArrayDeque::new);

    private InteractionScope() {}

    public static boolean enter(Player player, Level level, BlockPos pos) {
        // A false result pushes nothing, so callers must not call exit for it or they would pop an
        // outer scope.
        if (!(player instanceof ServerPlayer)
                || ClaimsProtection.abilityContext()
                || !ClaimsProtection.allow(player, level, pos, "interact")) return false;
        Set<BlockPos> cells = new HashSet<>(); cells.add(pos.immutable());
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof DoorBlock) {
            // A lower half pairs with the cell above and an upper half with the cell below; if the
            // partner holds the same block but is denied, the whole enter fails.
            BlockPos other = state.getValue(DoorBlock.HALF) == DoubleBlockHalf.LOWER ? pos.above() : pos.below();
            BlockState otherState = level.getBlockState(other);
            if (otherState.getBlock() == state.getBlock()) {
                if (!ClaimsProtection.allow(player, level, other, "interact")) return false;
                cells.add(other);
            }
        }
        USES.get().push(new Use(level, Set.copyOf(cells), false, player)); return true;
    }

    public static void release(Level level, BlockPos pos) {
        USES.get().push(new Use(level, Set.of(pos.immutable()), true, null));
    }
    public static void exit() {
        // Each successful enter or release needs one exit; exit on an empty stack does nothing.
        Deque<Use> uses = USES.get(); if (!uses.isEmpty()) uses.pop(); if (uses.isEmpty()) USES.remove();
    }

    public static boolean allowed(Level level, BlockPos pos, BlockState proposed) {
        // Fails closed: no scope, another level, a cell outside the scope or an ability context
        // all reject.
        Use use = USES.get().peek(); if (use == null || use.level != level || !use.cells.contains(pos)
                || ClaimsProtection.abilityContext()) return false;
        BlockState actual = level.getBlockState(pos); if (actual.getBlock() != proposed.getBlock()) return false;
        // A release scope allows exactly one change: a powered button becoming unpowered with
        // every other property equal.
        if (use.release) return actual.getBlock() instanceof ButtonBlock
                && actual.getValue(ButtonBlock.POWERED) && !proposed.getValue(ButtonBlock.POWERED)
                && actual.setValue(ButtonBlock.POWERED, false).equals(proposed);
        // Permission is checked again at the moment of change, not only at enter.
        if (!ClaimsProtection.allow(use.player, level, pos, "interact")) return false;
        // Any property change besides OPEN or POWERED rejects, except a closed fence gate opening
        // with FACING flipped to the player's facing; e.g. a gate facing north, opened by a player
        // facing south, may become open and facing south.
        for (var prop : actual.getProperties()) if (!Objects.equals(actual.getValue(prop), proposed.getValue(prop))
                && prop != BlockStateProperties.OPEN && prop != BlockStateProperties.POWERED
                && !(actual.getBlock() instanceof FenceGateBlock && prop == FenceGateBlock.FACING
                && !actual.getValue(FenceGateBlock.OPEN) && proposed.getValue(FenceGateBlock.OPEN)
                && actual.getValue(FenceGateBlock.FACING).getOpposite() == proposed.getValue(FenceGateBlock.FACING)
                && use.player.getDirection() == proposed.getValue(FenceGateBlock.FACING))) return false;
        return true;
    }
}
