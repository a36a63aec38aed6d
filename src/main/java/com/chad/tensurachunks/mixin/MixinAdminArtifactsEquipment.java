/*
 * Short-circuits two Artifacts equipment helper queries at their head when ArtifactsSanctuary
 * reports the wearer as blocked. reduceAbilities returns the identity value the caller supplied,
 * so the result is as though no equipped item contributed. hasComponent returns false only for the
 * piglin-loved component, and every other component falls through to the original.
 */
package com.chad.tensurachunks.mixin;

import artifacts.registry.ModDataComponents;

import com.chad.tensurachunks.server.ArtifactsSanctuary;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.entity.LivingEntity;

import org.apache.commons.lang3.function.TriFunction;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * For a blocked wearer, ability values reduce to their identity value and the
 * piglin-loved component is reported as absent.
 */
@Pseudo
@Mixin(targets = "artifacts.equipment.EquipmentHelper", remap = false)
public abstract class MixinAdminArtifactsEquipment {

    /**
     * Only the wearer decides the outcome; the type, flags and getter are ignored.
     */
    @Inject(method = "reduceAbilities", at = @At("HEAD"), cancellable = true, remap = false)
    private static void chunks$abilities(DataComponentType<?> type, LivingEntity wearer,
                                         boolean multiplyResult, boolean includeCurio, Object identity,
                                         TriFunction<?, ?, ?, ?> getter,
                                         CallbackInfoReturnable<Object> cir) {
        if (ArtifactsSanctuary.blocked(wearer)) {
            // The identity is returned as given, so the caller gets back its own starting value.
            cir.setReturnValue(identity);
        }
    }

    @Inject(method = "hasComponent", at = @At("HEAD"), cancellable = true, remap = false)
    private static void chunks$component(DataComponentType<?> type, LivingEntity entity, CallbackInfoReturnable<Boolean> cir) {
        // Piglins no longer treat a blocked wearer as loved.
        if (type == ModDataComponents.PIGLIN_LOVED.get() && ArtifactsSanctuary.blocked(entity)) {
            // For all other component types the original lookup runs.
            cir.setReturnValue(false);
        }
    }
}
