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
import org.spongepowered.asm.mixin.injection.Coerce;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * SimplySwords channeled abilities: a channel is refused at start, reads as invalid and is not finished while abilities
 * are blocked for the player; everything else runs inside the caster's ability and spell scopes.
 */
@Pseudo
@Mixin(targets = "net.sweenus.simplyswords.world.PlayerWeaponAbilityChannelManager", remap = false)
public abstract class MixinAdminSimplySwordsChannel {

	/** A blocked player's channel never begins. */
	@WrapMethod(method = "start(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/world/InteractionHand;Lnet/minecraft/world/item/ItemStack;)V", require = 1)
	private static void tc$start(ServerPlayer sp, InteractionHand hand, ItemStack itemStack, Operation<Void> original) {
		// Refused before any scope is entered, so nothing needs leaving.
		if (ClaimsProtection.abilityBlocked(sp)) return;

		// As in stop and tickPlayer, SpellScope is entered and left only for a non-null player,
		// while AbilityScope is entered and left in every case.
		AbilityScope.enter(sp);
		if (sp != null) SpellScope.enter(sp);
		try {
			original.call(sp, hand, itemStack);
		} finally {
			if (sp != null) SpellScope.exit();
			AbilityScope.exit();
		}
	}

	/** Stopping always runs, inside the caster's scopes. */
	@WrapMethod(method = "stop(Lnet/minecraft/server/level/ServerPlayer;Lnet/minecraft/world/InteractionHand;)Z", require = 1)
	private static boolean tc$stop(ServerPlayer player, InteractionHand hand, Operation<Boolean> original) {
		AbilityScope.enter(player);
		if (player != null) SpellScope.enter(player);
		try {
			return original.call(player, hand);
		} finally {
			if (player != null) SpellScope.exit();
			AbilityScope.exit();
		}
	}

	/** The per-player tick runs inside the caster's scopes. */
	@WrapMethod(method = "tickPlayer", require = 1)
	private static void tc$tick(ServerPlayer sp, Operation<Void> original) {
		// The tick itself is not gated. The blocked checks sit on isValid and finish.
		AbilityScope.enter(sp);
		if (sp != null) SpellScope.enter(sp);
		try {
			original.call(sp);
		} finally {
			if (sp != null) SpellScope.exit();
			AbilityScope.exit();
		}
	}

	/** Reads false while abilities are blocked for the player, and stops the item use. */
	@Inject(method = "isValid", at = @At("HEAD"), cancellable = true, require = 1)
	private static void tc$valid(ServerPlayer sp, @Coerce Object pwai, CallbackInfoReturnable<Boolean> cir) {
		if (ClaimsProtection.abilityBlocked(sp)) {
			// For a blocked player the item use is stopped as well as the result forced, and the
			// original isValid never runs.
			sp.stopUsingItem();
			cir.setReturnValue(false);
		}
	}

	/** A blocked player's channel is not finished; the item use is stopped instead. */
	@Inject(method = "finish", at = @At("HEAD"), cancellable = true, require = 1)
	private static void tc$finish(ServerPlayer sp, @Coerce Object pwai, CallbackInfo ci) {
		if (ClaimsProtection.abilityBlocked(sp)) {
			sp.stopUsingItem();
			// Cancelling at HEAD means the releaseUsing wrap below is not reached for this call.
			ci.cancel();
		}
	}

	/** The item release inside finish: skipped while blocked, otherwise run inside the caster's scopes. */
	@WrapOperation(method = "finish", require = 1, at = @At(value = "INVOKE",
			target = "Lnet/minecraft/world/item/ItemStack;releaseUsing(Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/LivingEntity;I)V"))
	private static void tc$release(ItemStack item, Level level, LivingEntity entity, int count, Operation<Void> original) {
		// finish itself is not wrapped in scopes here, so the release enters its own. The block
		// check is repeated for the entity handed to releaseUsing.
		if (ClaimsProtection.abilityBlocked(entity)) return;

		AbilityScope.enter(entity);
		SpellScope.enter(entity);
		try {
			original.call(item, level, entity, count);
		} finally {
			SpellScope.exit();
			AbilityScope.exit();
		}
	}

}
