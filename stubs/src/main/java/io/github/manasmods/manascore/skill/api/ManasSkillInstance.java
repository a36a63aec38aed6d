// Stand-in for ManasCore: a learned skill of an entity.
package io.github.manasmods.manascore.skill.api;

import net.minecraft.world.entity.LivingEntity;

public class ManasSkillInstance {
    private boolean toggled;

    public boolean isToggled() { return toggled; }
    public void setToggled(boolean toggled) { this.toggled = toggled; }
    public void onToggleOff(LivingEntity entity) {}
    public int getModes() { return 1; }
    public void removeAttributeModifiers(LivingEntity entity, int mode) {}
}
