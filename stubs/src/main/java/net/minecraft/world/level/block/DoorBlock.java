// Stand-in for Minecraft: a door (facing, half, open, powered, hinge).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DoorHingeSide;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Only the state properties; Minecraft's opening, two-half placing and redstone handling are
 * absent.
 */
public class DoorBlock extends Block {
    public static final Property<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final Property<DoubleBlockHalf> HALF = BlockStateProperties.DOUBLE_BLOCK_HALF;
    public static final Property<Boolean> OPEN = BlockStateProperties.OPEN, POWERED = BlockStateProperties.POWERED;
    public static final Property<DoorHingeSide> HINGE = BlockStateProperties.DOOR_HINGE;

    public DoorBlock(String name) { super(name, FACING, HALF, OPEN, POWERED, HINGE); }
}
