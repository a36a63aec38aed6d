// Stand-in for Minecraft: a button (facing, powered).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

/**
 * Has no face property, unlike Minecraft's buttons.
 */
public class ButtonBlock extends Block {
    public static final Property<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final Property<Boolean> POWERED = BlockStateProperties.POWERED;

    public ButtonBlock(String name) { super(name, FACING, POWERED); }
}
