package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.ClaimsProtection;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Mahou Tsukai's magic-circle block ({@code Mahoujin}). Using it with or without an item, and turning
 * it into a spell, fail in admin chunks and for players whose abilities are blocked. The first
 * parameter of {@code transformToSpell} is taken through {@code Coerce} so its type is not needed here.
 */
@SuppressWarnings("all")
@Pseudo
@Mixin(targets = "stepsword.mahoutsukai.block.spells.Mahoujin", remap = false)
public abstract class MixinAdminMahouCircle {

    /**
     * Either condition is enough. An admin chunk at pos blocks every player, and blocked abilities
     * stop the player anywhere.
     */
    private static boolean tc$blocked(Level level, BlockPos pos, Player player) {
        return ClaimsProtection.adminAt(level, pos) || ClaimsProtection.abilityBlocked(player);
    }

    /**
     * require = 1 makes the mixin fail to apply if this HEAD injection matches nothing.
     */
    @Inject(method = "useItemOn", at = @At("HEAD"), cancellable = true, require = 1)
    private void tc$catalyst(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit, CallbackInfoReturnable<ItemInteractionResult> cir) {
        if (tc$blocked(level, pos, player)) {
            // FAIL ends the interaction. Unlike PASS_TO_DEFAULT_BLOCK_INTERACTION, it does not
            // fall through to useWithoutItem.
            cir.setReturnValue(ItemInteractionResult.FAIL);
        }
    }

    @Inject(method = "useWithoutItem", at = @At("HEAD"), cancellable = true, require = 1)
    private void tc$recipe(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit, CallbackInfoReturnable<InteractionResult> cir) {
        // This path is also reached directly for an empty hand, so it needs its own check.
        if (tc$blocked(level, pos, player)) {
            cir.setReturnValue(InteractionResult.FAIL);
        }
    }

    /**
     * sigils is only carried for the signature and is never read. Cancelling at HEAD skips the
     * whole void method.
     */
    @Inject(method = "transformToSpell", at = @At("HEAD"), cancellable = true, require = 1)
    private void tc$transform(@Coerce Object sigils, Level level, Player player, BlockPos pos, CallbackInfo ci) {
        if (tc$blocked(level, pos, player)) {
            ci.cancel();
        }
    }
}
