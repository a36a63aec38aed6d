// Stand-in for Minecraft: a hopper block (facing down or sideways).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.Property;

public class HopperBlock extends Block {
    public static final Property<Direction> FACING = Property.of("facing", Direction.DOWN, Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST);

    public HopperBlock(String name) { super(name, FACING); }
}
