package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.AbilityScope;
import com.chad.tensurachunks.server.ClaimsProtection;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.Skills;
import io.github.manasmods.manascore.skill.impl.SkillStorage;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

/**
 * Before the server-side skill tick of an entity whose abilities are blocked, stands its skills down:
 * held skills stop ticking and every toggled skill is switched off with its attribute modifiers removed.
 * The original tick still runs afterwards.
 */
@Pseudo
@Mixin(targets = "io.github.manasmods.manascore.skill.impl.SkillStorage", remap = false)
public abstract class MixinAdminManasStorage {

    @WrapMethod(remap = false, method = "handleSkillTick")
    private static void tensuraChunks$suspend(LivingEntity caster,
                                              Level level,
                                              Skills skillCapability,
                                              Operation<Void> original) {
        // Client-side ticks are left alone. Only the server stands skills down.
        if (!level.isClientSide() && ClaimsProtection.abilityBlocked(caster)) {
            // The stand-down runs on behalf of the owner, so it is done inside their ability scope.
            AbilityScope.enter(caster);
            try {
                // Dirty marking happens only when something was removed, so repeat ticks while
                // blocked do not resend state.
                if (!skillCapability.getHeldSkills().isEmpty()) {
                    SkillStorage.removeTickingSkill(caster);
                    skillCapability.markDirty();
                }
                // Switch off every toggled skill directly, removing the modifiers of each of its modes,
                // and push the update. A copy is walked since the skills are updated during the loop.
                for (ManasSkillInstance live : List.copyOf(skillCapability.getLearnedSkills())) {
                    // Skills already off are skipped. Once everything is off, later blocked ticks
                    // change nothing.
                    if (!live.isToggled()) continue;
                    // The flag is cleared before onToggleOff runs. That hook passes through the
                    // never-refused lifecycle wrap, so it still runs for this blocked caster.
                    live.setToggled(false);
                    live.onToggleOff(caster);
                    // Modes are numbered from 0. A skill with 3 modes has modifiers removed for
                    // modes 0, 1 and 2.
                    for (int mode = 0; mode < live.getModes(); mode++) {
                        live.removeAttributeModifiers(caster, mode);
                    }
                    skillCapability.updateSkill(live, true);
                }
            } finally {
                AbilityScope.exit();
            }
        }
        // Runs on every tick, blocked or not. Held skills were already cleared above.
        original.call(caster, level, skillCapability);
    }
}
