package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.AbilityScope;
import com.chad.tensurachunks.server.ClaimsProtection;
import com.chad.tensurateams.combat.SpellScope;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/**
 * SimplySwords weapon abilities: starting is refused while abilities are blocked for the player, and start and stop run
 * inside the caster's ability and spell scopes.
 */
@Pseudo
@Mixin(targets = "net.sweenus.simplyswords.world.PlayerWeaponAbilityManager", remap = false)
public abstract class MixinAdminSimplySwords {

	/** A blocked player's ability never starts. */
	@WrapMethod(method = "start(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/world/InteractionHand;)Z", require = 1)
	private static boolean tc$start(ServerPlayer player, InteractionHand hand, Operation<Boolean> original) {
		// Refused before any scope is entered, so nothing needs leaving.
		if (ClaimsProtection.abilityBlocked(player)) return false;

		// AbilityScope is entered even for a null player, but SpellScope only for a non-null one.
		// Each exit tests the same condition as its enter, so every enter keeps its exit.
		AbilityScope.enter(player);
		if (player != null) SpellScope.enter(player);
		try {
			return original.call(player, hand);
		} finally {
			if (player != null) SpellScope.exit();
			AbilityScope.exit();
		}
	}

	/** Stopping always runs, inside the caster's scopes. */
	@WrapMethod(method = "stop(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/world/InteractionHand;)V", require = 1)
	private static void tc$stop(ServerPlayer player, InteractionHand hand, Operation<Void> original) {
		// Stop is never refused, so an ability started before the block can still be ended.
		AbilityScope.enter(player);
		if (player != null) SpellScope.enter(player);
		try {
			original.call(player, hand);
		} finally {
			if (player != null) SpellScope.exit();
			AbilityScope.exit();
		}
	}

	/** The item release inside stop is skipped while abilities are blocked for the entity. */
	@WrapOperation(method = "stop", require = 1, at = @At(value = "INVOKE",
			target = "Lnet/minecraft/world/item/ItemStack;releaseUsing(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/LivingEntity;I)V"))
	private static void tc$release(ItemStack item, Level level, LivingEntity entity, int count, Operation<Void> original) {
		// Only the release is skipped here; the rest of stop still runs.
		if (ClaimsProtection.abilityBlocked(entity)) return;
		original.call(item, level, entity, count);
	}

}
