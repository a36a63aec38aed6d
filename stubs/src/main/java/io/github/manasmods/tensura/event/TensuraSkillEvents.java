// Stand-in for Tensura: skill events (block grief before it happens, plunder) that listeners may interrupt.
package io.github.manasmods.tensura.event;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public final class TensuraSkillEvents {
    private TensuraSkillEvents() {}

    public static final Event<SkillGriefPre> SKILL_GRIEF_PRE = EventFactory.createEventResult(SkillGriefPre.class);
    public static final Event<SkillPlunder> SKILL_PLUNDER = EventFactory.createEventResult(SkillPlunder.class);

    @FunctionalInterface
    public interface SkillGriefPre { EventResult grief(Object skill, Level level, Entity source, double x, double y, double z); }
    @FunctionalInterface
    public interface SkillPlunder { EventResult plunder(Entity target, Entity user, boolean steal, Object skill); }
}
