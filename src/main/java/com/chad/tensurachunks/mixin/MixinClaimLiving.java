/*
 * Applies claim checks to LivingEntity calls on the server. Hurt and the reading of saved data run
 * inside an EntitySafetyScope on the entity, and refused damage returns false without calling
 * hurt. setHealth may swap in the current health, kill may be cancelled, and both effect entry
 * points may be refused. Each check is skipped on the client, but saved data is read inside the
 * safety scope on both sides.
 */
package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.AbilityScope;
import com.chad.tensurachunks.server.ClaimsProtection;
import com.chad.tensurachunks.server.EntitySafetyScope;
import com.chad.tensurateams.combat.SpellScope;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Server-side claim checks on living entities: damage, health changes, kill and status effects.
 */
@Mixin(LivingEntity.class)
public abstract class MixinClaimLiving {

	@WrapMethod(method = "hurt")
	private boolean tensuraChunks$damage(DamageSource source, float damage, Operation<Boolean> original) {
		var self = (LivingEntity) (Object) this;
		// On the client the claim check is skipped but the hurt still runs inside the safety
		// scope; a refused server-side hurt skips the original and reports false.
		if (self.level().isClientSide() || ClaimsProtection.damageAllowed(self, source)) {
			EntitySafetyScope.enter(self);
			try {
				return original.call(source, damage);
			} finally {
				EntitySafetyScope.exit();
			}
		}
		return false;
	}

	@WrapMethod(method = "readAdditionalSaveData")
	private void tensuraChunks$restore(CompoundTag tag, Operation<Void> original) {
		// Loading saved data enters the safety scope on both sides, with no claim check.
		EntitySafetyScope.enter((LivingEntity) (Object) this);
		try {
			original.call(tag);
		} finally {
			EntitySafetyScope.exit();
		}
	}

	/** Keeps the current health when a refused change would be applied. */
	@ModifyVariable(method = "setHealth", at = @At("HEAD"), argsOnly = true, ordinal = 0)
	private float tensuraChunks$health(float health) {
		var self = (LivingEntity) (Object) this;
		// Because && binds tighter than ||, an increase or unchanged value passes the second test
		// on its own. Example: at 20 health, setting 15 inside an ability whose caster lacks skill
		// permission keeps 20. Setting 25 with no ability context gives 25.
		if (self.level().isClientSide()) return health;
		// inside an ability, any change needs the caster's skill permission on this entity
		if (health != self.getHealth() && ClaimsProtection.abilityContext()
				&& !ClaimsProtection.skillAllowed(AbilityScope.active() ? AbilityScope.caster() : SpellScope.caster(), self))
			return self.getHealth();
		// a reduction needs the health change allowed, and the entity in an admin claim or the spell caster allowed
		return health >= self.getHealth() || ClaimsProtection.healthChangeAllowed(self)
				&& (ClaimsProtection.adminAt(self.level(), self.blockPosition())
				|| ClaimsProtection.skillAllowed(SpellScope.caster(), self)) ? health : self.getHealth();
	}

	@Inject(method = "kill", at = @At("HEAD"), cancellable = true)
	private void tensuraChunks$kill(CallbackInfo ci) {
		var self = (LivingEntity) (Object) this;
		// On the server, kill is cancelled at its head whenever skillAllowed refuses the current
		// spell caster on this entity.
		if (!self.level().isClientSide() && !ClaimsProtection.skillAllowed(SpellScope.caster(), self)) ci.cancel();
	}

	@Inject(method = "addEffect(Lnet/minecraft/world/effect/MobEffectInstance;Lnet/minecraft/world/entity/Entity;)Z", at = @At("HEAD"), cancellable = true)
	private void tensuraChunks$effect(MobEffectInstance effect, Entity source, CallbackInfoReturnable<Boolean> cir) {
		var entity = (LivingEntity) (Object) this;
		// A refused effect makes addEffect report false, and the effect is not applied.
		if (!entity.level().isClientSide() && !ClaimsProtection.effectAllowed(entity, effect, source)) cir.setReturnValue(false);
	}

	@Inject(method = "forceAddEffect", at = @At("HEAD"), cancellable = true)
	private void tensuraChunks$forcedEffect(MobEffectInstance effect, Entity source, CallbackInfo ci) {
		var entity = (LivingEntity) (Object) this;
		// forceAddEffect returns nothing, so a refusal cancels the call instead. It uses the same
		// effectAllowed test as addEffect.
		if (!entity.level().isClientSide() && !ClaimsProtection.effectAllowed(entity, effect, source)) ci.cancel();
	}

}
