/*
 * Replaces the Runnable argument of Utils.schedule on entry. The schedule then queues
 * MahouSanctuary.deferred's result instead of the task it was given.
 */
package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.MahouSanctuary;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Wraps every task passed to Mahou Tsukai's {@code Utils.schedule} with {@link MahouSanctuary#deferred}. */
@SuppressWarnings("all")
@Pseudo
@Mixin(targets = "stepsword.mahoutsukai.util.Utils", remap = false)
public abstract class MixinAdminMahouSchedule {

    /**
     * The descriptor fixes the Level-and-Runnable overload. ordinal 0 selects its Runnable, and
     * the Level argument is left as passed.
     */
    @ModifyVariable(method = "schedule(Lnet/minecraft/world/level/Level;Ljava/lang/Runnable;)V", at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 1)
    private static Runnable tc$deferred(Runnable task) {
        return MahouSanctuary.deferred(task);
    }
}
