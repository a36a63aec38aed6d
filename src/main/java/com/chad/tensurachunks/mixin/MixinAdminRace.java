/*
 * Gates a race instance's ability entry points on ClaimsProtection.abilityBlocked for the entity.
 * A blocked entity fails canActivateAbility, and activation, hold and release return early without
 * running. Each allowed call runs with AbilityScope entered first and SpellScope second. In a
 * finally block they are left in reverse order, so both close even when the ability throws.
 */
package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.AbilityScope;
import com.chad.tensurachunks.server.ClaimsProtection;
import com.chad.tensurateams.combat.SpellScope;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import io.github.manasmods.manascore.race.api.ManasRaceInstance;

import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;

/**
 * Race abilities: refused while abilities are blocked for the entity, otherwise run inside the caster's ability and
 * spell scopes.
 */
@Mixin(value = ManasRaceInstance.class, remap = false)
public abstract class MixinAdminRace {

	@WrapMethod(method = "canActivateAbility", remap = false)
	private boolean tc$can(LivingEntity entity, Operation<Boolean> original) {
		// The block check comes first, so a blocked entity never reaches the original check; the
		// && short-circuits it.
		return !ClaimsProtection.abilityBlocked(entity) && original.call(entity);
	}

	@WrapMethod(method = "onActivateAbility", remap = false)
	private void tc$activate(LivingEntity entity, Operation<Void> original) {
		// A blocked activation returns before any scope is entered, so there is no exit to
		// balance.
		if (ClaimsProtection.abilityBlocked(entity)) return;

		AbilityScope.enter(entity);
		SpellScope.enter(entity);
		try {
			original.call(entity);
		} finally {
			SpellScope.exit();
			AbilityScope.exit();
		}
	}

	@WrapMethod(method = "onHeldAbility", remap = false)
	private boolean tc$held(LivingEntity entity, int ticks, Operation<Boolean> original) {
		// A blocked hold reports false without calling the original hold handler.
		if (ClaimsProtection.abilityBlocked(entity)) return false;

		AbilityScope.enter(entity);
		SpellScope.enter(entity);
		try {
			return original.call(entity, ticks);
		} finally {
			SpellScope.exit();
			AbilityScope.exit();
		}
	}

	@WrapMethod(method = "onReleaseAbility", remap = false)
	private void tc$release(LivingEntity entity, int ticks, Operation<Void> original) {
		if (ClaimsProtection.abilityBlocked(entity)) return;

		AbilityScope.enter(entity);
		SpellScope.enter(entity);
		try {
			original.call(entity, ticks);
		} finally {
			SpellScope.exit();
			AbilityScope.exit();
		}
	}

}
