/*
 * Intercepts releaseUsing on five Mahou Tsukai item classes. On the client the original runs
 * directly. On the server the original call, with its four arguments captured, is handed to
 * MahouSanctuary.run as a Runnable together with the entity that released the item. Whether and
 * when the release happens on the server therefore depends on run.
 */
package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.MahouSanctuary;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

/**
 * Release of a held Mahou Tsukai spell item: on the server, {@code releaseUsing} runs through
 * {@link MahouSanctuary#run} for the using entity.
 */
@SuppressWarnings("all")
@Pseudo
@Mixin(targets = {
        "stepsword.mahoutsukai.item.spells.SpellScroll",
        "stepsword.mahoutsukai.item.spells.projection.RealityMarbleSpellScroll",
        "stepsword.mahoutsukai.item.spells.mystic.MysticStaff.MysticStaff",
        "stepsword.mahoutsukai.item.spells.mystic.SpatialDisorientation.SpatialDisorientationStaff",
        "stepsword.mahoutsukai.item.spells.projection.WeaponProjectile.WeaponProjectileBow"
}, remap = false)
public abstract class MixinAdminMahouRelease {

    // The full descriptor picks the four-argument releaseUsing overload. require = 1 makes
    // application fail if the wrap finds no match.
    @WrapMethod(method = "releaseUsing(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/LivingEntity;I)V", require = 1)
    private void tc$release(ItemStack stack, Level level, LivingEntity user, int time, Operation<Void> original) {
        // Client-side calls bypass MahouSanctuary entirely, so any gating happens only on the
        // server.
        if (level.isClientSide) {
            original.call(stack, level, user, time);
            return;
        }
        // The lambda captures the stack, level, user and time unchanged for the deferred original
        // call.
        MahouSanctuary.run(user, () -> original.call(stack, level, user, time));
    }
}
