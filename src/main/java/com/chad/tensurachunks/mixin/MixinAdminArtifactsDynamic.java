package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.ArtifactsSanctuary;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Skips ticking of Artifacts' dynamic attribute modifiers for a blocked wearer (or a
 * mount ridden by one) and clears the modifiers already applied.
 */
@Pseudo
@Mixin(targets = "artifacts.attribute.DynamicAttributeModifier", remap = false)
public abstract class MixinAdminArtifactsDynamic {

    @Inject(method = "tickModifiers", at = @At("HEAD"), cancellable = true, remap = false)
    private static void chunks$dynamic(LivingEntity wearer, CallbackInfo ci) {
        // The controlling passenger is checked too, so a mount ridden by a blocked entity loses
        // its modifiers. Modifiers are cleared before cancelling because skipped ticks would leave
        // them in place.
        if (ArtifactsSanctuary.blocked(wearer) || ArtifactsSanctuary.blocked(wearer.getControllingPassenger())) {
            ArtifactsSanctuary.clearDynamic(wearer);
            ci.cancel();
        }
    }
}
