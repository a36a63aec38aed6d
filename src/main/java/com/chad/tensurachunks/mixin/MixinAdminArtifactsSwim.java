package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.ArtifactsSanctuary;
import com.chad.tensurachunks.server.ArtifactsSwimState;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Ends Artifacts' swim mode for a blocked player and exposes that through
 * {@link ArtifactsSwimState}.
 */
@Pseudo
@Mixin(targets = "artifacts.component.SwimData", remap = false)
public abstract class MixinAdminArtifactsSwim implements ArtifactsSwimState {

    @Shadow
    protected boolean isSwimming;

    @Shadow
    public abstract void syncSwimming(Player player);

    /** Clears the swim flag, leaves the swimming pose when out of water and, on the
     *  server, syncs the change. */
    @Override
    public void chunks$stopSwimming(Player player) {
        // Acts only while swimming, so repeated calls for a blocked player change nothing and send
        // no sync.
        if (isSwimming) {
            isSwimming = false;
            // In water the swimming pose stays under normal movement rules.
            if (!player.isInWater()) {
                player.setSwimming(false);
            }
            // Only the server syncs, so the client never sends its own state.
            if (!player.level().isClientSide()) {
                syncSwimming(player);
            }
        }
    }

    @Inject(method = {"update", "toggleSwimming"}, at = @At("HEAD"), cancellable = true, remap = false)
    private void chunks$swim(Player player, CallbackInfo ci) {
        // Swimming is stopped before cancelling, so a player who was already swimming leaves swim
        // mode rather than staying stuck in it.
        if (ArtifactsSanctuary.blocked(player)) {
            chunks$stopSwimming(player);
            ci.cancel();
        }
    }
}
