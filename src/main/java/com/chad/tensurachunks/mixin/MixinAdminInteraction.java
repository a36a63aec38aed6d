/*
 * Wraps useWithoutItem on door, trapdoor, fence gate, lever and button blocks.
 * InteractionScope.enter reports whether it opened a scope, and exit is called only in that case,
 * so exits stay paired with scopes that were actually opened. The original use always runs,
 * because this wrap never blocks the interaction itself.
 */
package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.InteractionScope;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.LeverBlock;
import net.minecraft.world.level.block.TrapDoorBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Runs a player's use of a door, trapdoor, fence gate, lever or button inside the
 * interaction scope, when {@link InteractionScope#enter} opens one.
 */
@Mixin({DoorBlock.class, TrapDoorBlock.class, FenceGateBlock.class, LeverBlock.class, ButtonBlock.class})
public abstract class MixinAdminInteraction {

    @WrapMethod(method = "useWithoutItem")
    private InteractionResult tensuraChunks$use(BlockState state, Level level, BlockPos pos, Player player,
                                                BlockHitResult hit, Operation<InteractionResult> original) {
        // When enter returns false, the use still proceeds, but outside any new scope.
        boolean opened = InteractionScope.enter(player, level, pos);
        try {
            return original.call(state, level, pos, player, hit);
        } finally {
            if (opened) {
                // This sits in a finally block so an opened scope is closed even if the block's
                // use throws.
                InteractionScope.exit();
            }
        }
    }
}
