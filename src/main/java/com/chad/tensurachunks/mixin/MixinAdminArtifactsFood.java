package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.ArtifactsSanctuary;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Everlasting food does nothing when a blocked entity finishes eating it.
 */
@Pseudo
@Mixin(targets = "artifacts.item.EverlastingFoodItem", remap = false)
public abstract class MixinAdminArtifactsFood {

    /**
     * Injected at the head, so for a blocked entity none of the method body runs. Everyone else
     * eats normally.
     */
    @Inject(method = "finishUsingItem", at = @At("HEAD"), cancellable = true, remap = false)
    private void chunks$food(ItemStack stack, Level level, LivingEntity entity, CallbackInfoReturnable<ItemStack> cir) {
        if (ArtifactsSanctuary.blocked(entity)) {
            // Hand the stack back untouched, skipping the item's effect.
            cir.setReturnValue(stack);
        }
    }
}
