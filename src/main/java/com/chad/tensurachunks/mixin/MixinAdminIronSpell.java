/*
 * Guards the two player entry points of an Iron's spell: starting a cast and performing it. Each
 * wrapper checks ClaimsProtection.abilityBlocked first. If that check passes, the original call
 * runs between AbilityScope.enter and AbilityScope.exit, so whatever the spell does during that
 * call runs in the player's scope. The two checks are made separately, so a player who becomes
 * blocked between the start and the cast is still stopped at castSpell.
 */
package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.AbilityScope;
import com.chad.tensurachunks.server.ClaimsProtection;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import io.redspace.ironsspellbooks.api.spells.CastSource;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

/**
 * Iron's Spells 'n Spellbooks {@code AbstractSpell}: cast initiation ({@code attemptInitiateCast}) and
 * casting ({@code castSpell}) are refused for blocked players and otherwise run inside the ability scope.
 */
@SuppressWarnings("all")
@Pseudo
@Mixin(targets = "io.redspace.ironsspellbooks.api.spells.AbstractSpell", remap = false)
public abstract class MixinAdminIronSpell {

    /** Refuse the cast start for a blocked player. */
    @WrapMethod(method = "attemptInitiateCast", remap = false)
    private boolean tensuraChunks$start(ItemStack stack, int slotIndex, Level level, Player player, CastSource source, boolean triggerCooldown, String castingAnimation, Operation<Boolean> original) {
        // A blocked player gets false back as the result of the cast attempt, the original never
        // runs, and no scope is entered.
        if (ClaimsProtection.abilityBlocked(player)) {
            return false;
        }
        AbilityScope.enter(player);
        try {
            // The original's boolean is passed through unchanged. The finally block still calls
            // exit after that value is computed, or after an exception.
            return original.call(stack, slotIndex, level, player, source, triggerCooldown, castingAnimation);
        } finally {
            AbilityScope.exit();
        }
    }

    @WrapMethod(method = "castSpell", remap = false)
    private void tensuraChunks$cast(Level level, int spellLevel, ServerPlayer player, CastSource source, boolean triggerCooldown, Operation<Void> original) {
        // castSpell takes a ServerPlayer, so this check only sees server-side players.
        if (ClaimsProtection.abilityBlocked(player)) {
            return;
        }
        AbilityScope.enter(player);
        try {
            original.call(level, spellLevel, player, source, triggerCooldown);
        } finally {
            AbilityScope.exit();
        }
    }
}
