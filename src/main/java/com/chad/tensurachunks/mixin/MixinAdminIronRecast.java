/*
 * Stops Iron's recast completion for a player whose abilities are blocked, and otherwise runs the
 * completion between AbilityScope.enter and AbilityScope.exit for that player. The player checked
 * is the one that owns the recast list, read from the shadowed field. The player who triggered the
 * completion is never consulted.
 */
package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.AbilityScope;
import com.chad.tensurachunks.server.ClaimsProtection;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import io.redspace.ironsspellbooks.capabilities.magic.RecastInstance;
import io.redspace.ironsspellbooks.capabilities.magic.RecastResult;

import net.minecraft.server.level.ServerPlayer;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;

/**
 * Iron's {@code PlayerRecasts}: {@code triggerRecastComplete} is skipped for a blocked owner and
 * otherwise runs inside the ability scope of the owning player.
 */
@SuppressWarnings("all")
@Pseudo
@Mixin(targets = "io.redspace.ironsspellbooks.capabilities.magic.PlayerRecasts", remap = false)
public abstract class MixinAdminIronRecast {

    @Shadow
    @Final
    private ServerPlayer serverPlayer;

    @WrapMethod(method = "triggerRecastComplete", remap = false)
    private void tensuraChunks$recast(RecastInstance recast, RecastResult result, Operation<Void> original) {
        // Returning before original.call means the recast's completion hook never runs for a
        // blocked owner, and no recast or casting state is reset here.
        if (ClaimsProtection.abilityBlocked(serverPlayer)) {
            return;
        }
        AbilityScope.enter(serverPlayer);
        // The finally block pairs exit with enter, so the scope is left even if the completion
        // throws.
        try {
            original.call(recast, result);
        } finally {
            AbilityScope.exit();
        }
    }
}
