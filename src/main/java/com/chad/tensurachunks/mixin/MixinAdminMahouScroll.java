/*
 * Intercepts useAction on six Mahou Tsukai spell scroll classes, splitting client and server the
 * same way as the release wrapper. Client-side calls run the original unchanged. Server-side calls
 * hand the original, with its arguments captured, to MahouSanctuary.run along with the using
 * entity, so that call decides whether the scroll's action happens.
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
 * Mahou Tsukai spell scrolls: on the server, {@code useAction} runs through {@link MahouSanctuary#run}
 * for the using entity.
 */
@SuppressWarnings("all")
@Pseudo
@Mixin(targets = {
        "stepsword.mahoutsukai.item.spells.SpellScroll",
        "stepsword.mahoutsukai.item.spells.boundary.BoundarySpellScroll",
        "stepsword.mahoutsukai.item.spells.mystic.CupOfHeavenSpellScroll",
        "stepsword.mahoutsukai.item.spells.secret.FallenDownSpellScroll",
        "stepsword.mahoutsukai.item.spells.secret.GandrSpellScroll",
        "stepsword.mahoutsukai.item.spells.secret.RetributionSpellScroll"
}, remap = false)
public abstract class MixinAdminMahouScroll {

    // The descriptor fixes the overload whose fourth argument is a boolean. That boolean arrives
    // here as warUse and is passed on untouched.
    @WrapMethod(method = "useAction(Lnet/minecraft/world/item/ItemStack;Lnet/minecraft/world/level/Level;Lnet/minecraft/world/entity/LivingEntity;Z)V", require = 1)
    private void tc$cast(ItemStack stack, Level level, LivingEntity user, boolean warUse, Operation<Void> original) {
        // level.isClientSide alone chooses the path, and the client never reaches MahouSanctuary.
        if (level.isClientSide) {
            original.call(stack, level, user, warUse);
            return;
        }
        // The Runnable carries all four original arguments, including warUse, to the original
        // call.
        MahouSanctuary.run(user, () -> original.call(stack, level, user, warUse));
    }
}
