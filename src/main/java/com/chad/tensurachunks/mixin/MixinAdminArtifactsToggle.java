package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.ArtifactsSanctuary;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Ignores the Artifacts toggle key packet for a blocked player.
 */
@Pseudo
@Mixin(targets = "artifacts.network.ToggleKeyPressedPacket", remap = false)
public abstract class MixinAdminArtifactsToggle {

    /**
     * Receives the player the packet is applied to and cancels before any of the handler body
     * runs. Unblocked players go through unchanged.
     */
    @Inject(method = "lambda$apply$1", at = @At("HEAD"), cancellable = true, remap = false)
    private void chunks$toggle(Player player, CallbackInfo ci) {
        if (ArtifactsSanctuary.blocked(player)) {
            ci.cancel();
        }
    }
}
