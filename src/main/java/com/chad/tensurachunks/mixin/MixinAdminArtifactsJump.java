/*
 * Hooks the head of the static jump method of the Artifacts double-jump ability and cancels it for
 * a player that ArtifactsSanctuary blocks. Other players jump as usual.
 */
package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.ArtifactsSanctuary;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Cancels the Artifacts double jump for a blocked player. */
@Pseudo
@Mixin(targets = "artifacts.component.ability.DoubleJump", remap = false)
public abstract class MixinAdminArtifactsJump {

    /**
     * The target is static, so this handler is static too. Cancelling at HEAD means none of the
     * jump body runs.
     */
    @Inject(method = "jump", at = @At("HEAD"), cancellable = true, remap = false)
    private static void chunks$jump(Player player, CallbackInfo ci) {
        if (ArtifactsSanctuary.blocked(player)) {
            ci.cancel();
        }
    }
}
