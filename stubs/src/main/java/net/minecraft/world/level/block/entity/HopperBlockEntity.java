// Stand-in for Minecraft: a hopper's block entity (mixin target).
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Holds no items and never ticks, unlike Minecraft's hopper.
 */
public class HopperBlockEntity extends BlockEntity implements Hopper {
    public HopperBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }

    public double getLevelX() { return getBlockPos().getX() + 0.5; }
    public double getLevelY() { return getBlockPos().getY() + 0.5; }
    public double getLevelZ() { return getBlockPos().getZ() + 0.5; }
}
