// Stand-in for Minecraft: a button (facing, powered, face).
package net.minecraft.world.level.block;

import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.properties.AttachFace;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;

public class ButtonBlock extends Block {
    public static final Property<Direction> FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final Property<Boolean> POWERED = BlockStateProperties.POWERED;
    public static final Property<AttachFace> FACE = BlockStateProperties.ATTACH_FACE;

    public ButtonBlock(String name) {
        super(name, FACING, POWERED, FACE);
        registerDefaultState(defaultBlockState().setValue(FACE, AttachFace.WALL));
    }
}
