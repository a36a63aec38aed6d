// Stand-in for Minecraft: a fence gate (facing, open).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Has no powered or in_wall property, unlike Minecraft's.
 */
public class FenceGateBlock extends Block {
    public static final Property<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final Property<Boolean> OPEN = BlockStateProperties.OPEN;

    public FenceGateBlock(String name) { super(name, FACING, OPEN); }
}
