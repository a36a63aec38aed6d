/*
 * Runs at the head of the spiritual-damage helper of another mod, which is targeted by name
 * through @Pseudo. It finds the responsible entity and asks ClaimsProtection.skillAllowed whether
 * that entity may hurt the target. When it may not, the call returns false, so the original damage
 * code never runs.
 */
package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.ClaimsProtection;
import com.chad.tensurateams.combat.SpellScope;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Cancels spiritual damage that the attacker is not allowed to deal inside claims.
 */
@Pseudo
@Mixin(targets = "io.github.manasmods.tensura.damage.TensuraDamageHelper", remap = false)
public abstract class MixinClaimSpiritual {
    @Inject(method = "directSpiritualHurt(Lnet/minecraft/world/entity/LivingEntity;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/damagesource/DamageSource;FF)Z", at = @At("HEAD"), cancellable = true, remap = false)
    private static void tensuraChunks$spiritual(LivingEntity target, Entity attacker, DamageSource source, float base, float spiritual, CallbackInfoReturnable<Boolean> info) {
        // The attacker is chosen in order: the explicit argument, then the damage source's entity,
        // then the caster of the current spell. If all three are null, skillAllowed is called with
        // null.
        if (attacker == null && source != null)
            attacker = source.getEntity();
        // Fall back to the caster of the spell currently being resolved.
        if (attacker == null)
            attacker = SpellScope.caster();
        if (!ClaimsProtection.skillAllowed(attacker, target))
            info.setReturnValue(false);
    }
}
