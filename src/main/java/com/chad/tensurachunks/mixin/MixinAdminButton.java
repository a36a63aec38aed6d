/*
 * Brackets a button's scheduled tick with InteractionScope.release, given the button's level and
 * position, and InteractionScope.exit. Code running during the tick therefore sees that scope.
 * Exit sits in a finally block, so the scope is closed even if the tick throws.
 */
package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.InteractionScope;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.ButtonBlock;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Runs a button's scheduled release tick inside the interaction scope for its position.
 */
@Mixin(ButtonBlock.class)
public abstract class MixinAdminButton {

    @WrapMethod(method = "tick")
    private void tensuraChunks$release(BlockState state, ServerLevel level, BlockPos pos, RandomSource random, Operation<Void> original) {
        // Unlike the use path, exit here runs unconditionally, so each release call is paired with
        // exactly one exit.
        InteractionScope.release(level, pos);
        try {
            original.call(state, level, pos, random);
        } finally {
            InteractionScope.exit();
        }
    }
}
