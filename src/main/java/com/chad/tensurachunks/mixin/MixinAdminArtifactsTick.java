/*
 * Stops the Artifacts per-entity living update for a blocked entity. It first hands the entity to
 * ArtifactsSanctuary.suspend, then cancels so the update body never runs.
 */
package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.ArtifactsSanctuary;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Suspends a blocked entity's artifacts and skips their per-tick update. */
@Pseudo
@Mixin(targets = "artifacts.event.ArtifactHooks", remap = false)
public abstract class MixinAdminArtifactsTick {

    @Inject(method = "livingUpdate", at = @At("HEAD"), cancellable = true, remap = false)
    private static void chunks$tick(LivingEntity entity, CallbackInfo ci) {
        if (ArtifactsSanctuary.blocked(entity)) {
            // This runs on every call for as long as the entity stays blocked, so repeated suspend
            // calls for the same entity are expected.
            ArtifactsSanctuary.suspend(entity);
            ci.cancel();
        }
    }
}
