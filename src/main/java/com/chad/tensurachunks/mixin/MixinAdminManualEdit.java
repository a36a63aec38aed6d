/*
 * Brackets each destroyBlock call with ManualEditScope, opening the scope with the breaking
 * player, their level and the position before the original runs and closing it afterwards.
 */
package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.ManualEditScope;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;

/** Runs each block a player breaks through {@code ServerPlayerGameMode.destroyBlock} inside a
 *  {@link ManualEditScope} for that player and position. */
@Mixin(ServerPlayerGameMode.class)
public abstract class MixinAdminManualEdit {

    /**
     * This shadowed field is the player that this game-mode instance belongs to, and it is used as
     * the breaker.
     */
    @Shadow
    @Final
    protected ServerPlayer player;

    @WrapMethod(method = "destroyBlock")
    private boolean tensuraChunks$break(BlockPos pos, Operation<Boolean> original) {
        // The scope opens before the try, so the finally block closes it whether the original
        // returns true, returns false or throws.
        ManualEditScope.breakBlock(player, player.level(), pos);
        try {
            return original.call(pos);
        } finally {
            ManualEditScope.exit();
        }
    }
}
