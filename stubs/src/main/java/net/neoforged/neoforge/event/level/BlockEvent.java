// Stand-in for NeoForge: events about a block: breaking, placing, trampling, fluid placing.
package net.neoforged.neoforge.event.level;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.Event;
import net.neoforged.bus.api.ICancellableEvent;

public abstract class BlockEvent extends Event {
    private final LevelAccessor level;
    private final BlockPos pos;

    /**
     * No block state is kept, so the subclasses' state arguments are ignored; NeoForge's
     * BlockEvent stores one for getState.
     */
    protected BlockEvent(LevelAccessor level, BlockPos pos) { this.level = level; this.pos = pos; }

    public LevelAccessor getLevel() { return level; }
    public BlockPos getPos() { return pos; }

    /** A block position with the state it had before a placement. */
    public record BlockSnapshot(LevelAccessor level, BlockPos pos, BlockState replacedBlock) {
        public BlockPos getPos() { return pos; }
    }

    public static class BreakEvent extends BlockEvent implements ICancellableEvent {
        private final Player player;

        public BreakEvent(Level level, BlockPos pos, BlockState state, Player player) { super(level, pos); this.player = player; }

        public Player getPlayer() { return player; }
    }

    /** Concrete: bus 8 refuses listeners on abstract events; its listeners also receive EntityMultiPlaceEvent. */
    public static class EntityPlaceEvent extends BlockEvent implements ICancellableEvent {
        private final Entity entity;

        /**
         * placedAgainst is ignored; NeoForge's event also keeps the snapshot and the
         * placed-against state for getBlockSnapshot and getPlacedAgainst.
         */
        public EntityPlaceEvent(BlockSnapshot blockSnapshot, BlockState placedAgainst, Entity entity) {
            super(blockSnapshot.level(), blockSnapshot.pos());
            this.entity = entity;
        }

        public Entity getEntity() { return entity; }
    }

    public static class EntityMultiPlaceEvent extends EntityPlaceEvent {
        private final List<BlockSnapshot> blockSnapshots;

        public EntityMultiPlaceEvent(List<BlockSnapshot> blockSnapshots, BlockState placedAgainst, Entity entity) {
            super(blockSnapshots.get(0), placedAgainst, entity);
            this.blockSnapshots = List.copyOf(blockSnapshots);
        }

        public List<BlockSnapshot> getReplacedBlockSnapshots() { return blockSnapshots; }
    }

    public static class FarmlandTrampleEvent extends BlockEvent implements ICancellableEvent {
        private final Entity entity;

        /**
         * fallDistance is dropped, unlike NeoForge, which exposes it through getFallDistance.
         */
        public FarmlandTrampleEvent(Level level, BlockPos pos, BlockState state, float fallDistance, Entity entity) { super(level, pos); this.entity = entity; }

        public Entity getEntity() { return entity; }
    }

    public static class FluidPlaceBlockEvent extends BlockEvent implements ICancellableEvent {
        private final BlockPos liquidPos;

        public FluidPlaceBlockEvent(LevelAccessor level, BlockPos pos, BlockPos liquidPos, BlockState state) { super(level, pos); this.liquidPos = liquidPos; }

        public BlockPos getLiquidPos() { return liquidPos; }
    }
}
