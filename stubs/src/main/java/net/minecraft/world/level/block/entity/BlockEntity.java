// Stand-in for Minecraft: data attached to a block position.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Takes no block entity type, unlike Minecraft's constructor.
 */
public class BlockEntity {
    private final BlockPos pos;
    private BlockState state;
    private Level level;

    public BlockEntity(BlockPos pos, BlockState state) { this.pos = pos.immutable(); this.state = state; }

    public BlockPos getBlockPos() { return pos; }
    public BlockState getBlockState() { return state; }
    public void setBlockState(BlockState state) { this.state = state; }
    public Level getLevel() { return level; }
    public void setLevel(Level level) { this.level = level; }
}
