/*
 * One handler applies to all seven race classes because each is targeted by the same raceAbility
 * signature, which takes a Player and returns void. The block check is keyed on the player passed
 * to the ability. Both scopes are opened only after that check passes.
 */
package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.AbilityScope;
import com.chad.tensurachunks.server.ClaimsProtection;
import com.chad.tensurateams.combat.SpellScope;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

/** Gates the {@code raceAbility} of these Nightmare races: refused when the player's abilities are
 *  blocked, otherwise run under both the ability and the spell scope. */
@Pseudo
@Mixin(targets = {
    "com.github.hvnbael.trnightmare.main.races.extendedraces.enroki.ApewolfRace",
    "com.github.hvnbael.trnightmare.main.races.extendedraces.LordOfDarknessRace",
    "com.github.hvnbael.trnightmare.main.races.magiraces.origindragon.OriginDragonRace",
    "com.github.hvnbael.trnightmare.main.races.souleaterraces.DeathMeisterRace",
    "com.github.hvnbael.trnightmare.main.races.souleaterraces.MeisterRace",
    "com.github.hvnbael.trnightmare.main.races.souleaterraces.SoulWitchRace",
    "com.github.hvnbael.trnightmare.main.races.souleaterraces.WeaponRace"
}, remap = false)
public abstract class MixinAdminNightmareRace {

    @WrapMethod(remap = false, method = "raceAbility")
    private void tc$ability(Player player, Operation<Void> original) {
        // The check comes before either scope is entered, so a refused ability leaves no scope to
        // close.
        if (ClaimsProtection.abilityBlocked(player)) return;
        AbilityScope.enter(player);
        // SpellScope is entered after AbilityScope and exited before it, so the spell scope stays
        // nested inside the ability scope even if the ability throws.
        SpellScope.enter(player);
        try {
            original.call(player);
        } finally {
            SpellScope.exit();
            AbilityScope.exit();
        }
    }
}
