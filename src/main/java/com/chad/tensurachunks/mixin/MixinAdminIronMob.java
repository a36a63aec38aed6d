package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.AbilityScope;
import com.chad.tensurachunks.server.ClaimsProtection;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Iron's mob spell casting ({@code AbstractSpellCastingMob}). The cast start, the cast tick, the cast
 * itself and the completion (from both {@code castComplete} and {@code cancelCast}) each consult
 * {@link ClaimsProtection#abilityBlocked} and run inside the ability scope.
 */
@SuppressWarnings("all")
@Pseudo
@Mixin(targets = "io.redspace.ironsspellbooks.entity.mobs.abstract_spell_casting_mob.AbstractSpellCastingMob", remap = false)
public abstract class MixinAdminIronMob {

    @Shadow
    public abstract boolean isCasting();

    @Shadow
    public abstract void cancelCast();

    /** Cancel a cast already in progress once the mob is blocked. */
    @Inject(method = "customServerAiStep", at = @At("HEAD"), remap = false)
    private void tensuraChunks$cancelInside(CallbackInfo ci) {
        // The cast through Object is needed because this class is not a LivingEntity at compile
        // time; at runtime this is the mob.
        LivingEntity self = (LivingEntity) (Object) this;
        // This runs at HEAD of every server AI step, so a cast stops within one step of the mob
        // becoming blocked.
        if (ClaimsProtection.abilityBlocked(self) && isCasting()) {
            cancelCast();
        }
    }

    /**
     * A blocked mob never starts the cast, and no scope is entered for it.
     */
    @WrapMethod(method = "initiateCastSpell", remap = false)
    private void tensuraChunks$start(AbstractSpell spell, int castTimeOverride, Operation<Void> original) {
        LivingEntity self = (LivingEntity) (Object) this;
        if (ClaimsProtection.abilityBlocked(self)) {
            return;
        }
        AbilityScope.enter(self);
        try {
            original.call(spell, castTimeOverride);
        } finally {
            AbilityScope.exit();
        }
    }

    /**
     * Only the onServerCastTick call is skipped; the rest of customServerAiStep still runs.
     */
    @WrapOperation(
            method = "customServerAiStep",
            at = @At(value = "INVOKE", target = "Lio/redspace/ironsspellbooks/api/spells/AbstractSpell;onServerCastTick(Lnet/minecraft/world/level/Level;ILnet/minecraft/world/entity/LivingEntity;Lio/redspace/ironsspellbooks/api/magic/MagicData;)V"),
            remap = false)
    private void tensuraChunks$tick(AbstractSpell spell, Level level, int spellLevel, LivingEntity caster, MagicData magic, Operation<Void> original) {
        // The check uses the caster passed to the call, not this mob.
        if (ClaimsProtection.abilityBlocked(caster)) {
            return;
        }
        AbilityScope.enter(caster);
        try {
            original.call(spell, level, spellLevel, caster, magic);
        } finally {
            AbilityScope.exit();
        }
    }

    @WrapOperation(
            method = "customServerAiStep",
            at = @At(value = "INVOKE", target = "Lio/redspace/ironsspellbooks/api/spells/AbstractSpell;onCast(Lnet/minecraft/world/level/Level;ILnet/minecraft/world/entity/LivingEntity;Lio/redspace/ironsspellbooks/api/spells/CastSource;Lio/redspace/ironsspellbooks/api/magic/MagicData;)V"),
            remap = false)
    private void tensuraChunks$cast(AbstractSpell spell, Level level, int spellLevel, LivingEntity caster, CastSource source, MagicData magic, Operation<Void> original) {
        // Only the spell's onCast call is dropped; the code around it in customServerAiStep runs
        // as before.
        if (ClaimsProtection.abilityBlocked(caster)) {
            return;
        }
        AbilityScope.enter(caster);
        try {
            original.call(spell, level, spellLevel, caster, source, magic);
        } finally {
            AbilityScope.exit();
        }
    }

    /** onServerCastComplete for both the normal completion and the cancel path. */
    @WrapOperation(
            method = {"castComplete", "cancelCast"},
            at = @At(value = "INVOKE", target = "Lio/redspace/ironsspellbooks/api/spells/AbstractSpell;onServerCastComplete(Lnet/minecraft/world/level/Level;ILnet/minecraft/world/entity/LivingEntity;Lio/redspace/ironsspellbooks/api/magic/MagicData;Z)V"),
            remap = false)
    private void tensuraChunks$complete(AbstractSpell spell, Level level, int spellLevel, LivingEntity caster, MagicData magic, boolean cancelled, Operation<Void> original) {
        // The cancelCast issued by tensuraChunks$cancelInside comes through here too. For a
        // blocked mob, that cancel runs but the spell's completion hook does not; the casting
        // state the hook would reset is reset here, so the mob stops casting.
        if (ClaimsProtection.abilityBlocked(caster)) {
            magic.resetCastingState();
            return;
        }
        AbilityScope.enter(caster);
        try {
            original.call(spell, level, spellLevel, caster, magic, cancelled);
        } finally {
            AbilityScope.exit();
        }
    }
}
