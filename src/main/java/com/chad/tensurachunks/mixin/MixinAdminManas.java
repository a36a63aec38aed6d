/*
 * Replaces whole ManasSkillInstance methods with wrappers that consult ClaimsProtection before the
 * original body is reached. Boolean gate checks are ANDed with the block test. Hooks return early,
 * giving false where they return a boolean, and otherwise call the original between
 * AbilityScope.enter and an exit in finally. Each wrapper keys both the check and the scope on the
 * entity the hook is about, which is the caster, the victim, the mob or the shooter. The hit
 * target is consulted only for its position.
 */
package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.AbilityScope;
import com.chad.tensurachunks.server.ClaimsProtection;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import io.github.manasmods.manascore.network.api.util.Changeable;
import io.github.manasmods.manascore.skill.api.EntityEvents;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.entity.projectile.ProjectileDeflection;
import net.minecraft.world.phys.EntityHitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

/**
 * The ability gate for Manas skills. The checks and use hooks of {@code ManasSkillInstance} are refused
 * when {@link ClaimsProtection#abilityBlocked} holds for the entity, and otherwise run inside
 * {@link AbilityScope} for that entity. Hooks that hit another entity are also refused when the target
 * stands where {@link ClaimsProtection#adminAt} holds. Lifecycle hooks (toggle off, learn, forget,
 * mastery, respawn) are never refused, only scoped.
 */
@Pseudo
@Mixin(targets = "io.github.manasmods.manascore.skill.api.ManasSkillInstance", remap = false)
public abstract class MixinAdminManas {

    /**
     * The block test sits on the left of &&, so when it holds the original check is never called.
     * When it does not hold, the original's answer is returned unchanged. No scope is opened for
     * these checks.
     */
    @WrapMethod(remap = false, method = {"canInteractSkill", "canTick", "canBeToggled"})
    private boolean tensuraChunks$canRun(LivingEntity caster, Operation<Boolean> original) {
        return !ClaimsProtection.abilityBlocked(caster) && original.call(caster);
    }

    /**
     * Same gate with the mode passed through: for example, a blocked caster asking about mode 2
     * gets false without the original ever seeing mode 2.
     */
    @WrapMethod(remap = false, method = {"canActivateSkill", "canScroll"})
    private boolean tensuraChunks$canActivate(LivingEntity caster, int mode, Operation<Boolean> original) {
        return !ClaimsProtection.abilityBlocked(caster)
            && original.call(caster, mode);
    }

    /**
     * A blocked caster gets no held-attribute modifiers added at all. The method has no result, so
     * the early return is the whole refusal.
     */
    @WrapMethod(remap = false, method = "addHeldAttributeModifiers")
    private void tensuraChunks$attributes(LivingEntity caster, int mode, Operation<Void> original) {
        if (ClaimsProtection.abilityBlocked(caster)) return;
        AbilityScope.enter(caster);
        try {
            original.call(caster, mode);
        } finally {
            AbilityScope.exit();
        }
    }

    /**
     * onToggleOn shares this handler with onTick, so a blocked caster can neither switch a skill
     * on nor tick it.
     */
    @WrapMethod(remap = false, method = {"onTick", "onToggleOn"})
    private void tensuraChunks$active(LivingEntity caster, Operation<Void> original) {
        if (ClaimsProtection.abilityBlocked(caster)) return;
        AbilityScope.enter(caster);
        try {
            original.call(caster);
        } finally {
            AbilityScope.exit();
        }
    }

    /**
     * There is no block check here, so the onToggleOff calls that the storage tick makes for
     * blocked entities still reach the skill. In that case the scope is entered a second time,
     * nested inside the storage's own AbilityScope.
     */
    @WrapMethod(remap = false, method = {"onToggleOff", "onLearnSkill", "onForgetSkill", "onSkillMastered"})
    private void tensuraChunks$lifecycle(LivingEntity caster, Operation<Void> original) {
        AbilityScope.enter(caster);
        try {
            original.call(caster);
        } finally {
            AbilityScope.exit();
        }
    }

    /**
     * onRespawn takes a ServerPlayer and keepInventory, so it needs its own wrapper. Like the
     * lifecycle hooks, it is scoped but never refused.
     */
    @WrapMethod(remap = false, method = "onRespawn")
    private void tensuraChunks$respawn(ServerPlayer caster,
                                       boolean keepInventory, Operation<Void> original) {
        AbilityScope.enter(caster);
        try {
            original.call(caster, keepInventory);
        } finally {
            AbilityScope.exit();
        }
    }

    /**
     * A key press from a blocked caster is dropped silently. Otherwise mode and index reach the
     * original untouched.
     */
    @WrapMethod(remap = false, method = "onPressed")
    private void tensuraChunks$press(LivingEntity caster, int mode, int index, Operation<Void> original) {
        if (ClaimsProtection.abilityBlocked(caster)) return;
        AbilityScope.enter(caster);
        try {
            original.call(caster, mode, index);
        } finally {
            AbilityScope.exit();
        }
    }

    /**
     * Returning false for a blocked caster stands in for the original's answer to onHeld.
     */
    @WrapMethod(remap = false, method = "onHeld")
    private boolean tensuraChunks$held(LivingEntity caster, int mode, int index, Operation<Boolean> original) {
        if (ClaimsProtection.abilityBlocked(caster)) return false;
        AbilityScope.enter(caster);
        try {
            return original.call(caster, mode, index);
        } finally {
            AbilityScope.exit();
        }
    }

    /**
     * onRelease carries the hold duration as a fourth argument, which is passed through only when
     * the caster is not blocked.
     */
    @WrapMethod(remap = false, method = "onRelease")
    private void tensuraChunks$release(LivingEntity caster, int mode, int index, int duration,
                                       Operation<Void> original) {
        if (ClaimsProtection.abilityBlocked(caster)) return;
        AbilityScope.enter(caster);
        try {
            original.call(caster, mode, index, duration);
        } finally {
            AbilityScope.exit();
        }
    }

    /**
     * The double delta comes before mode, matching the parameter order of onScroll, and both are
     * forwarded only when the caster is not blocked.
     */
    @WrapMethod(remap = false, method = "onScroll")
    private void tensuraChunks$scroll(LivingEntity caster, double delta, int mode, Operation<Void> original) {
        if (ClaimsProtection.abilityBlocked(caster)) return;
        AbilityScope.enter(caster);
        try {
            original.call(caster, delta, mode);
        } finally {
            AbilityScope.exit();
        }
    }

    /**
     * There are two independent refusals: the source's abilities being blocked, or the target
     * standing where adminAt holds, judged from target.level() and target.blockPosition() at the
     * moment of the hit. Either one gives false and skips the original. Otherwise only the source
     * gets a scope, not the target.
     */
    @WrapMethod(remap = false, method = {"onDamageEntity", "onTouchEntity"})
    private boolean tensuraChunks$hit(LivingEntity source, LivingEntity target,
                                      DamageSource cause,
                                      Changeable<Float> amount,
                                      Operation<Boolean> original) {
        if (ClaimsProtection.abilityBlocked(source)
            || ClaimsProtection.adminAt(target.level(), target.blockPosition())) {
            return false;
        }
        AbilityScope.enter(source);
        try {
            return original.call(source, target, cause, amount);
        } finally {
            AbilityScope.exit();
        }
    }

    /**
     * Victim-side hooks check and scope the victim, not whoever caused the damage.
     */
    @WrapMethod(remap = false, method = "onTakenDamage")
    private boolean tensuraChunks$taken(LivingEntity victim,
                                        DamageSource cause,
                                        Changeable<Float> amount,
                                        Operation<Boolean> original) {
        if (ClaimsProtection.abilityBlocked(victim)) return false;
        AbilityScope.enter(victim);
        try {
            return original.call(victim, cause, amount);
        } finally {
            AbilityScope.exit();
        }
    }

    /**
     * Unlike onTakenDamage, the amount arrives as a plain float rather than a Changeable, so the
     * original receives the value itself.
     */
    @WrapMethod(remap = false, method = "onBeingDamaged")
    private boolean tensuraChunks$damaged(LivingEntity victim,
                                          DamageSource cause,
                                          float amount, Operation<Boolean> original) {
        if (ClaimsProtection.abilityBlocked(victim)) return false;
        AbilityScope.enter(victim);
        try {
            return original.call(victim, cause, amount);
        } finally {
            AbilityScope.exit();
        }
    }

    /**
     * A blocked victim's death hook returns false before any scope is opened.
     */
    @WrapMethod(remap = false, method = "onDeath")
    private boolean tensuraChunks$death(LivingEntity victim,
                                        DamageSource cause,
                                        Operation<Boolean> original) {
        if (ClaimsProtection.abilityBlocked(victim)) return false;
        AbilityScope.enter(victim);
        try {
            return original.call(victim, cause);
        } finally {
            AbilityScope.exit();
        }
    }

    /**
     * The effector may be any Entity, and only the victim is checked and scoped.
     */
    @WrapMethod(remap = false, method = "onEffectAdded")
    private boolean tensuraChunks$effect(LivingEntity victim,
                                         Entity effector,
                                         Changeable<MobEffectInstance> effect,
                                         Operation<Boolean> original) {
        if (ClaimsProtection.abilityBlocked(victim)) return false;
        AbilityScope.enter(victim);
        try {
            return original.call(victim, effector, effect);
        } finally {
            AbilityScope.exit();
        }
    }

    /**
     * Here the entity that is checked and scoped is the second parameter, mob. The Changeable in
     * first position is passed through to the original unchanged.
     */
    @WrapMethod(remap = false, method = "onBeingTargeted")
    private boolean tensuraChunks$targeted(
        Changeable<LivingEntity> targeting,
        LivingEntity mob, Operation<Boolean> original) {
        if (ClaimsProtection.abilityBlocked(mob)) return false;
        AbilityScope.enter(mob);
        try {
            return original.call(targeting, mob);
        } finally {
            AbilityScope.exit();
        }
    }

    /**
     * The admin check reads the struck entity from hit.getEntity(), not the projectile's own
     * position. A refusal returns without calling the original, so deflection and result are not
     * touched by it.
     */
    @WrapMethod(remap = false, method = "onProjectileHit")
    private void tensuraChunks$projectile(LivingEntity shooter,
                                          EntityHitResult hit,
                                          Projectile projectile,
                                          Changeable<ProjectileDeflection> deflection,
                                          Changeable<EntityEvents.ProjectileHitResult> result,
                                          Operation<Void> original) {
        if (ClaimsProtection.abilityBlocked(shooter)
            || ClaimsProtection.adminAt(hit.getEntity().level(), hit.getEntity().blockPosition())) {
            return;
        }
        AbilityScope.enter(shooter);
        try {
            original.call(shooter, hit, projectile, deflection, result);
        } finally {
            AbilityScope.exit();
        }
    }
}
