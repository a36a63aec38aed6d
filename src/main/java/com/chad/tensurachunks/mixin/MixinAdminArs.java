/*
 * Guards the Ars Nouveau spell resolver on the server. Each hooked entry point first runs one
 * shared check and, if the cast is blocked, returns false or returns without calling the original
 * method. That check looks at the caster, the casting tile, the caster's position and then the hit
 * target, each tested against admin claims. A cast that passes runs the original between
 * AbilityScope.enter, given the unwrapped caster, and AbilityScope.exit in a finally block, so the
 * scope closes even if the spell throws. The two shadowed fields are read from the resolver
 * instance, so the checks see whatever context and hit it holds at call time.
 */
package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.AbilityScope;
import com.chad.tensurachunks.server.ClaimsProtection;
import com.hollingsworth.arsnouveau.api.spell.SpellContext;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Stops Ars Nouveau spells that are cast by a blocked caster, from a casting tile or
 * caster inside an admin claim, or that hit a block or entity inside one. Allowed
 * casts run inside the caster's ability scope.
 */
@Pseudo
@Mixin(targets = "com.hollingsworth.arsnouveau.api.spell.SpellResolver", remap = false)
public abstract class MixinAdminArs {

    /**
     * Supplies the caster, the casting tile and the level for the checks. It may be null, and the
     * helpers test for that before reading it.
     */
    @Shadow
    public SpellContext spellContext;
    /**
     * The stored target, read here only by the deferred resolution path.
     */
    @Shadow
    public HitResult hitResult;

    /**
     * The checks run in a fixed order: caster first, then tile, then caster position, then target.
     * A null hit skips the target step, so callers that pass null get only the caster-side checks.
     */
    @Unique
    private boolean tensura$blocked(Level level, HitResult hit) {
        // With no level, or on the client, nothing is ever blocked, so only the server decides.
        if (level == null || level.isClientSide) {
            return false;
        }
        if (spellContext != null) {
            if (ClaimsProtection.abilityBlocked(spellContext.getUnwrappedCaster())) {
                return true;
            }
            if (spellContext.castingTile != null && ClaimsProtection.adminAt(
                    spellContext.castingTile.getLevel(), spellContext.castingTile.getBlockPos())) {
                return true;
            }
            // Falls back to the level passed in when the context carries none.
            Level casterLevel = spellContext.level == null ? level : spellContext.level;
            // Uses the position of the wrapped caster, which can differ from the unwrapped caster
            // tested above.
            if (spellContext.getCaster() != null
                    && ClaimsProtection.adminAt(casterLevel, BlockPos.containing(spellContext.getCaster().getPosition()))) {
                return true;
            }
        }
        // An entity target is judged in the entity's own level and block position, not in the
        // level passed in.
        if (hit instanceof EntityHitResult entityHit) {
            return ClaimsProtection.adminAt(entityHit.getEntity().level(), entityHit.getEntity().blockPosition());
        }
        // Any other hit is rounded down to a block. For example, a location of (10.7, 64.2, -3.5)
        // becomes block (10, 64, -4).
        return hit != null && ClaimsProtection.adminAt(level, hit instanceof BlockHitResult blockHit
                ? blockHit.getBlockPos() : BlockPos.containing(hit.getLocation()));
    }

    /**
     * Gives the entity that the ability scope is opened for, or null when there is no context.
     */
    @Unique
    private Entity tensura$caster() {
        return spellContext == null ? null : spellContext.getUnwrappedCaster();
    }

    /**
     * The caster argument is tested directly first. The shared check then uses the caster's level,
     * or the context level when the caster is null. Setting false at HEAD makes the original
     * method never run.
     */
    @Inject(method = "canCast", at = @At("HEAD"), cancellable = true)
    private void tensura$canCast(LivingEntity caster, CallbackInfoReturnable<Boolean> cir) {
        if (ClaimsProtection.abilityBlocked(caster)
                || tensura$blocked(caster == null ? (spellContext == null ? null : spellContext.level) : caster.level(), null)) {
            cir.setReturnValue(false);
        }
    }

    @WrapMethod(method = "onCast(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/level/Level;)Z")
    private boolean tensura$cast(ItemStack stack, Level level, Operation<Boolean> original) {
        // No target is known yet, so only the caster-side checks apply.
        if (tensura$blocked(level, null)) {
            return false;
        }
        AbilityScope.enter(tensura$caster());
        try {
            return original.call(stack, level);
        } finally {
            AbilityScope.exit();
        }
    }

    @WrapMethod(method = "onCastOnBlock(Lnet/minecraft/world/phys/BlockHitResult;)Z")
    private boolean tensura$block(BlockHitResult hit, Operation<Boolean> original) {
        // The clicked block is passed as the target, so a block inside an admin claim stops the
        // cast.
        if (tensura$blocked(spellContext.level, hit)) {
            return false;
        }
        AbilityScope.enter(tensura$caster());
        try {
            return original.call(hit);
        } finally {
            AbilityScope.exit();
        }
    }

    @WrapMethod(method = "onCastOnBlock(Lnet/minecraft/world/item/context/UseOnContext;)Z")
    private boolean tensura$use(UseOnContext context, Operation<Boolean> original) {
        // The use context is rebuilt as a block hit so the clicked position is checked the same
        // way as a direct block cast.
        if (tensura$blocked(context.getLevel(), new BlockHitResult(
                context.getClickLocation(), context.getClickedFace(), context.getClickedPos(), context.isInside()))) {
            return false;
        }
        AbilityScope.enter(tensura$caster());
        try {
            return original.call(context);
        } finally {
            AbilityScope.exit();
        }
    }

    @WrapMethod(method = "onCastOnEntity(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/entity/Entity;Lnet/minecraft/world/InteractionHand;)Z")
    private boolean tensura$entity(ItemStack stack, Entity entity, InteractionHand hand,
                                   Operation<Boolean> original) {
        // Wrapping the entity as a hit makes the target check use the entity's own level and
        // position.
        if (tensura$blocked(entity.level(), new EntityHitResult(entity))) {
            return false;
        }
        AbilityScope.enter(tensura$caster());
        try {
            return original.call(stack, entity, hand);
        } finally {
            AbilityScope.exit();
        }
    }

    @WrapMethod(method = "onResolveEffect")
    private void tensura$resolve(Level level, HitResult hit, Operation<Void> original) {
        // The method returns nothing, so returning early simply skips the effect.
        if (tensura$blocked(level, hit)) {
            return;
        }
        AbilityScope.enter(tensura$caster());
        try {
            original.call(level, hit);
        } finally {
            AbilityScope.exit();
        }
    }

    /**
     * The deferred resolution path, checked against the resolver's stored hit result
     * and run inside the caster's ability scope like the direct casts.
     */
    @WrapMethod(method = {"resolveAllEffects", "resume"})
    private void tensura$resume(Level level, Operation<Void> original) {
        // If the stored hit is null, only the caster-side checks apply.
        if (tensura$blocked(level, hitResult)) {
            return;
        }
        AbilityScope.enter(tensura$caster());
        try {
            original.call(level);
        } finally {
            AbilityScope.exit();
        }
    }
}
