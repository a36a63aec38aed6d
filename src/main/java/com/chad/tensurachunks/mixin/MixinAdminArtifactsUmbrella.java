/*
 * Makes both umbrella queries return false at their head for a blocked entity. Other entities are
 * left to the item's own logic.
 */
package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.ArtifactsSanctuary;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** A blocked entity never holds the umbrella upright and never glides with it. */
@Pseudo
@Mixin(targets = "artifacts.item.UmbrellaItem", remap = false)
public abstract class MixinAdminArtifactsUmbrella {

    /**
     * The full descriptor selects the overload that takes an entity and a hand. The hand does not
     * affect the blocked answer.
     */
    @Inject(method = "isHoldingUmbrellaUpright(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/InteractionHand;)Z",
            at = @At("HEAD"), cancellable = true, remap = false)
    private static void chunks$holding(LivingEntity entity, InteractionHand hand, CallbackInfoReturnable<Boolean> cir) {
        if (ArtifactsSanctuary.blocked(entity)) {
            cir.setReturnValue(false);
        }
    }

    /**
     * Returning false here stops gliding even while the umbrella is held.
     */
    @Inject(method = "shouldGlide", at = @At("HEAD"), cancellable = true, remap = false)
    private static void chunks$glide(LivingEntity entity, CallbackInfoReturnable<Boolean> cir) {
        if (ArtifactsSanctuary.blocked(entity)) {
            cir.setReturnValue(false);
        }
    }
}
