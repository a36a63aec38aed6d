// Stand-in for Minecraft: a level keeping block states, block entities and entities by id.
package net.minecraft.world.level;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class Level implements LevelAccessor {
    public static final ResourceKey<Level> OVERWORLD = key("overworld"), NETHER = key("the_nether"), END = key("the_end");
    public final boolean isClientSide;
    private final ResourceKey<Level> dimension;
    private final Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new ConcurrentHashMap<>();
    private final Map<Integer, Entity> entities = new ConcurrentHashMap<>();
    private long gameTime;

    private static ResourceKey<Level> key(String path) { return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path)); }

    public Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this.dimension = dimension;
        this.isClientSide = isClientSide;
    }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return isClientSide; }
    public MinecraftServer getServer() { return null; }
    public long getGameTime() { return gameTime; }
    public void setGameTime(long time) { gameTime = time; }
    /**
     * Fixed at -64 for every level, while Minecraft takes it from the dimension type.
     */
    public int getMinBuildHeight() { return -64; }

    public BlockState getBlockState(BlockPos pos) { return blocks.getOrDefault(pos, Blocks.AIR.defaultBlockState()); }

    /** Sets the state; a changed block drops its block entity, and a block that has one gets a fresh one. */
    public boolean setBlock(BlockPos pos, BlockState state) {
        BlockState old = getBlockState(pos);
        if (state.is(Blocks.AIR)) blocks.remove(pos); else blocks.put(pos, state);
        if (old.getBlock() != state.getBlock()) blockEntities.remove(pos);
        BlockEntity entity = blockEntities.get(pos);
        if (entity != null) entity.setBlockState(state);
        else if ((entity = state.getBlock().newBlockEntity(pos, state)) != null) { entity.setLevel(this); blockEntities.put(pos, entity); }
        // Always true here, where Minecraft returns false when the block could not be placed.
        return true;
    }

    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public Entity getEntity(int id) { return entities.get(id); }
    /** Adds the entity to this level, so getEntity(entity.getId()) finds it. */
    public boolean addFreshEntity(Entity entity) {
        if (entity.level() != this) entity.setLevel(this);
        // Keyed by numeric id with no UUID duplicate check, so adding again just replaces the
        // entry.
        entities.put(entity.getId(), entity);
        return true;
    }
    public void removeEntity(Entity entity) { entities.remove(entity.getId(), entity); }
    /** The entities in this level now (players among them), as the server ticks them. */
    public Iterable<Entity> getAllEntities() { return List.copyOf(entities.values()); }
}
