// Stand-in for Minecraft: an explosion with its source and the blocks it will destroy (mutable list).
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Projectile;

public class Explosion {
    private final Entity source;
    private final List<BlockPos> toBlow;

    public Explosion(Level level, Entity source, double x, double y, double z, float radius, List<BlockPos> toBlow) {
        this.source = source;
        this.toBlow = new ArrayList<>(toBlow);
    }

    public List<BlockPos> getToBlow() { return toBlow; }
    public Entity getDirectSourceEntity() { return source; }
    /** The living entity behind the explosion: the source itself, or a projectile's living owner. */
    public LivingEntity getIndirectSourceEntity() {
        if (source instanceof LivingEntity living) return living;
        return source instanceof Projectile p && p.getOwner() instanceof LivingEntity owner ? owner : null;
    }
}
