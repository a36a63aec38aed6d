// Stand-in for NeoForge: an entity ticks.
package net.neoforged.neoforge.event.tick;

import net.minecraft.world.entity.Entity;
import net.neoforged.neoforge.event.entity.EntityEvent;

public abstract class EntityTickEvent extends EntityEvent {
    protected EntityTickEvent(Entity entity) { super(entity); }

    /**
     * Not cancellable here, unlike NeoForge's Pre.
     */
    public static class Pre extends EntityTickEvent {
        public Pre(Entity entity) { super(entity); }
    }
}
