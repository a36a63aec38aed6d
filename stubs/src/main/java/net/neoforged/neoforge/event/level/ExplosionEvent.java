// Stand-in for NeoForge: an explosion is about to destroy its blocks and hit its entities (both lists mutable).
package net.neoforged.neoforge.event.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.Event;

public abstract class ExplosionEvent extends Event {
    private final Level level;
    private final Explosion explosion;

    protected ExplosionEvent(Level level, Explosion explosion) { this.level = level; this.explosion = explosion; }

    public Level getLevel() { return level; }
    public Explosion getExplosion() { return explosion; }

    public static class Detonate extends ExplosionEvent {
        private final List<Entity> entities;

        /**
         * The entities are copied, so removing from getAffectedEntities leaves the caller's list
         * alone; NeoForge keeps the caller's list.
         */
        public Detonate(Level level, Explosion explosion, List<Entity> entities) { super(level, explosion); this.entities = new ArrayList<>(entities); }

        public List<BlockPos> getAffectedBlocks() { return getExplosion().getToBlow(); }
        public List<Entity> getAffectedEntities() { return entities; }
    }
}
