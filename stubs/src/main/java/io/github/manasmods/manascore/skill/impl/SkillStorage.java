// Stand-in for ManasCore: the skill storage of entities.
package io.github.manasmods.manascore.skill.impl;

import net.minecraft.world.entity.LivingEntity;

public class SkillStorage {
    public static void removeTickingSkill(LivingEntity entity) {}
}
