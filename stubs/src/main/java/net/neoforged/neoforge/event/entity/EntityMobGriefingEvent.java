// Stand-in for NeoForge: asks whether a mob may change the world (true by default).
package net.neoforged.neoforge.event.entity;

import net.minecraft.world.entity.Entity;

public class EntityMobGriefingEvent extends EntityEvent {
    private boolean canGrief = true;

    public EntityMobGriefingEvent(Entity entity) { super(entity); }

    public boolean getCanGrief() { return canGrief; }
    public void setCanGrief(boolean canGrief) { this.canGrief = canGrief; }
}
