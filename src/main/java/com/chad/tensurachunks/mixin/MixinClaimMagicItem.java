/*
 * Runs at the head of three ItemStack use paths (use in the air, use on a block, use on a living
 * entity) and asks MagicItemProtection.blocked whether the player may use this stack there. When
 * the answer is yes, it cancels the call with a failure result, so the item's own use logic never
 * runs. The paths pass different arguments: air use passes false and no position, block use passes
 * true with block positions, and entity use passes false with the entity's block position.
 */
package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.MagicItemProtection;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Checks the stack-use routes that flow through ItemStack against claim protection.
 */
@Mixin(value = ItemStack.class, remap = false)
public abstract class MixinClaimMagicItem {
    @Inject(method = "use", at = @At("HEAD"), cancellable = true, remap = false)
    private void chunks$magicUse(Level level, Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResultHolder<ItemStack>> info) {
        ItemStack stack = (ItemStack)(Object)this;
        // A blocked air use returns fail holding the same stack, so the player keeps the item
        // unchanged.
        if (MagicItemProtection.blocked(level, player, stack, false, null))
            info.setReturnValue(InteractionResultHolder.fail(stack));
    }

    @Inject(method = "useOn", at = @At("HEAD"), cancellable = true, remap = false)
    private void chunks$magicUseOn(UseOnContext context, CallbackInfoReturnable<InteractionResult> info) {
        ItemStack stack = (ItemStack)(Object)this;
        // Two positions are checked: the clicked block and the neighbour on the clicked face,
        // which can lie in another chunk. A refusal for either one fails the whole use.
        if (MagicItemProtection.blocked(context.getLevel(), context.getPlayer(), stack, true, context.getClickedPos())
                || MagicItemProtection.blocked(context.getLevel(), context.getPlayer(), stack, true, context.getClickedPos().relative(context.getClickedFace())))
            info.setReturnValue(InteractionResult.FAIL);
    }

    @Inject(method = "interactLivingEntity", at = @At("HEAD"), cancellable = true, remap = false)
    private void chunks$magicEntity(Player player, LivingEntity entity, InteractionHand hand, CallbackInfoReturnable<InteractionResult> info) {
        // No level argument is given on this path, so the entity's own level is checked at the
        // entity's block position.
        if (MagicItemProtection.blocked(entity.level(), player, (ItemStack)(Object)this, false, entity.blockPosition()))
            info.setReturnValue(InteractionResult.FAIL);
    }
}
