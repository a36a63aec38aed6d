// Stand-in for Minecraft: an entity with a type, level, position, facing, numeric id and UUID.
package net.minecraft.world.entity;

import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private static final AtomicInteger IDS = new AtomicInteger();
    private final int id = IDS.incrementAndGet();
    private final EntityType<?> type;
    private Level level;
    protected UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private float yRot;
    public boolean noPhysics;

    public Entity(EntityType<?> type, Level level) { this.type = type; this.level = level; }

    public EntityType<?> getType() { return type; }
    public int getId() { return id; }
    public UUID getUUID() { return uuid; }
    public Level level() { return level; }

    /** Moves the entity to another level; if it was added to its old level, it is added to the new one instead. */
    public void setLevel(Level level) {
        Level old = this.level;
        this.level = level;
        // Unlike Minecraft, whose setLevel only swaps the field, this also moves the entity's
        // registration into the new level.
        if (old != null && old != level && old.getEntity(id) == this) { old.removeEntity(this); level.addFreshEntity(this); }
    }

    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public Vec3 position() { return new Vec3(x, y, z); }
    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }
    public ChunkPos chunkPosition() { return new ChunkPos(blockPosition()); }
    public float getYRot() { return yRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public Direction getDirection() { return Direction.fromYRot(yRot); }
    public LivingEntity getControllingPassenger() { return null; }
    /**
     * Always false here; Minecraft reports whether the entity touched water.
     */
    public boolean isInWater() { return false; }
    public void setSwimming(boolean swimming) {}

    @Override public String toString() { return getClass().getSimpleName() + "[" + id + " at " + blockPosition() + "]"; }
}
