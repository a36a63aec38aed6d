/*
 * Keeps thread-local stacks of manual block edits and bucket uses by server players. Protection
 * checks deeper in the same call can then tell whether a change at a position belongs to the
 * player's own edit. Callers push an edit with enter, breakBlock or placeBlock and must pop it
 * with exit; bucket uses pair enterBucket with exitBucket. allowed and stateAllowed consult only
 * the innermost edit. Both require an admin player and no active AbilityScope.
 */
package com.chad.tensurachunks.server;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;

public final class ManualEditScope {
    /**
     * origin is the clicked or broken position. blocks is the immutable set of positions the edit
     * may change.
     */
    private record Edit(ServerPlayer player, Level level, BlockPos origin, Set<BlockPos> blocks) {
    }

    /**
     * Each server thread gets its own stacks. Nested edits push on top, and the newest edit is the
     * one consulted.
     */
    private static final ThreadLocal<Deque<Edit>> EDITS = ThreadLocal.withInitial(ArrayDeque::new);
    private static final ThreadLocal<Deque<ServerPlayer>> BUCKETS = ThreadLocal.withInitial(ArrayDeque::new);

    private ManualEditScope() {
    }

    public static void enter(ServerPlayer player, Level level, BlockPos pos) {
        EDITS.get().push(new Edit(player, level, pos.immutable(), Set.of(pos.immutable())));
    }

    public static void breakBlock(ServerPlayer player, Level level, BlockPos pos) {
        Set<BlockPos> blocks = new HashSet<>();
        blocks.add(pos.immutable());
        BlockState state = level.getBlockState(pos);
        // For doors and double plants, the other half is added. Breaking a lower half at y=64 adds
        // y=65, and breaking an upper half adds y=63.
        if (state.getBlock() instanceof DoorBlock || state.getBlock() instanceof DoublePlantBlock) {
            blocks.add(state.getValue(BlockStateProperties.DOUBLE_BLOCK_HALF) == DoubleBlockHalf.LOWER ? pos.above()
                    : pos.below());
        }
        // A bed foot has its head in the FACING direction, and a head has its foot in the opposite
        // one. A foot at (0,64,0) facing north adds (0,64,-1).
        if (state.getBlock() instanceof BedBlock) {
            blocks.add(pos.relative(state.getValue(BedBlock.PART) == BedPart.FOOT
                    ? state.getValue(BedBlock.FACING)
                    : state.getValue(BedBlock.FACING).getOpposite()));
        }
        EDITS.get().push(new Edit(player, level, pos.immutable(), Set.copyOf(blocks)));
    }

    public static void placeBlock(ServerPlayer player, BlockPlaceContext context, Block block) {
        BlockPos pos = context.getClickedPos();
        Set<BlockPos> blocks = new HashSet<>();
        blocks.add(pos.immutable());
        // On placement the clicked position is treated as the lower half, so only the position
        // above is added.
        if (block instanceof DoorBlock || block instanceof DoublePlantBlock) {
            blocks.add(pos.above());
        }
        if (block instanceof BedBlock) {
            // The second bed block is taken one step in the player's horizontal facing.
            blocks.add(pos.relative(context.getHorizontalDirection()));
        }
        EDITS.get().push(new Edit(player, context.getLevel(), pos.immutable(), Set.copyOf(blocks)));
    }

    /**
     * Popping an empty stack does nothing. Once the stack is empty the thread-local is removed,
     * and the next get creates a fresh deque.
     */
    public static void exit() {
        Deque<Edit> deque = EDITS.get();
        if (!deque.isEmpty()) {
            deque.pop();
        }
        if (deque.isEmpty()) {
            EDITS.remove();
        }
    }

    public static void enterBucket(ServerPlayer player) {
        BUCKETS.get().push(player);
    }

    public static void exitBucket() {
        Deque<ServerPlayer> deque = BUCKETS.get();
        if (!deque.isEmpty()) {
            deque.pop();
        }
        if (deque.isEmpty()) {
            BUCKETS.remove();
        }
    }

    /**
     * Only the innermost bucket user counts, compared by identity. A null or client-side player is
     * refused.
     */
    public static boolean bucketAllowed(Player player) {
        return player instanceof ServerPlayer serverPlayer
                && BUCKETS.get().peek() == serverPlayer
                && !AbilityScope.active();
    }

    /**
     * Level is compared by identity. When an admin breaks a door, both halves pass. A position
     * outside the edit's set fails.
     */
    public static boolean allowed(Level level, BlockPos pos) {
        Edit edit = EDITS.get().peek();
        return edit != null
                && edit.level == level
                && edit.blocks.contains(pos)
                && ClaimsService.isAdminPlayer(edit.player)
                && !AbilityScope.active();
    }

    /**
     * As a fallback, the origin and its six direct neighbours (Manhattan distance ≤ 1) pass if the
     * block already there is the same Block as the new state. Stone changing to stone with other
     * properties passes, while stone changing to air fails.
     */
    public static boolean stateAllowed(Level level, BlockPos pos, BlockState state) {
        if (allowed(level, pos)) {
            return true;
        }
        Edit edit = EDITS.get().peek();
        return edit != null
                && edit.level == level
                && edit.origin.distManhattan(pos) <= 1
                && ClaimsService.isAdminPlayer(edit.player)
                && !AbilityScope.active()
                && level.getBlockState(pos).getBlock() == state.getBlock();
    }
}
