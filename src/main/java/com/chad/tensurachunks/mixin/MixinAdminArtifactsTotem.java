/*
 * Puts two hooks on the Artifacts death-protection teleport. findTotem gives an empty stack for a
 * blocked wearer, so no totem is found. teleport is skipped entirely for a blocked entity. An
 * allowed teleport runs between AbilityScope.enter and exit, with exit in finally so the scope
 * closes even if the teleport throws.
 */
package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.AbilityScope;
import com.chad.tensurachunks.server.ArtifactsSanctuary;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A blocked entity finds no totem and is not teleported; an allowed teleport runs
 * inside the entity's ability scope.
 */
@Pseudo
@Mixin(targets = "artifacts.component.ability.DeathProtectionTeleport", remap = false)
public abstract class MixinAdminArtifactsTotem {

    @Inject(method = "findTotem", at = @At("HEAD"), cancellable = true, remap = false)
    private static void chunks$totem(LivingEntity wearer, CallbackInfoReturnable<ItemStack> cir) {
        if (ArtifactsSanctuary.blocked(wearer)) {
            // The empty stack is the "nothing found" answer, so later totem handling has no item
            // to use.
            cir.setReturnValue(ItemStack.EMPTY);
        }
    }

    /**
     * This is wrapped rather than injected so the original call can be bracketed by the ability
     * scope.
     */
    @WrapMethod(method = "teleport", remap = false)
    private static void chunks$teleport(LivingEntity entity, ServerLevel level, Operation<Void> original) {
        if (ArtifactsSanctuary.blocked(entity)) {
            return;
        }
        // The scope is opened for the teleported entity itself.
        AbilityScope.enter(entity);
        try {
            original.call(entity, level);
        } finally {
            AbilityScope.exit();
        }
    }
}
