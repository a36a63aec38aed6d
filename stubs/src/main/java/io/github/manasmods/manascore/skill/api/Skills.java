// Stand-in for ManasCore: the skills an entity holds.
package io.github.manasmods.manascore.skill.api;

import java.util.Collection;

public interface Skills {
    Collection<ManasSkillInstance> getHeldSkills();
    Collection<ManasSkillInstance> getLearnedSkills();
    void markDirty();
    void updateSkill(ManasSkillInstance skill, boolean sync);
}
