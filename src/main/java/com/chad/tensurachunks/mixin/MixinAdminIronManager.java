package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.AbilityScope;
import com.chad.tensurachunks.server.ClaimsProtection;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import io.redspace.ironsspellbooks.api.magic.MagicData;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

/**
 * Wraps the per-player body of Iron's {@code MagicManager} tick ({@code lambda$tick$0}) so a server
 * player's cast progress runs inside the ability scope, and a cast in progress is reset while the
 * player's abilities are blocked.
 */
@SuppressWarnings("all")
@Pseudo
@Mixin(targets = "io.redspace.ironsspellbooks.capabilities.magic.MagicManager", remap = false)
public abstract class MixinAdminIronManager {

    /**
     * Only server players get the scope and the reset; any other entity runs the original body
     * unchanged.
     */
    @WrapMethod(method = "lambda$tick$0", remap = false)
    private void tensuraChunks$channel(boolean levelTicking, Player entity, Operation<Void> original) {
        if (!(entity instanceof ServerPlayer)) {
            original.call(levelTicking, entity);
            return;
        }
        // The scope is entered before the blocked check, so the reset below also runs inside the
        // scope.
        AbilityScope.enter(entity);
        try {
            var data = MagicData.getPlayerMagicData(entity);
            // A blocked player's tick still runs after the reset; only the cast in progress is
            // dropped.
            if (ClaimsProtection.abilityBlocked(entity) && data.isCasting()) {
                // stop the cast before this tick advances it
                data.resetCastingState();
            }
            original.call(levelTicking, entity);
        } finally {
            // Exit sits in finally so enter and exit stay paired even if the tick throws.
            AbilityScope.exit();
        }
    }
}
