// Stand-in for Minecraft: a chest's block entity, a container with a menu.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.Container;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.level.block.state.BlockState;

public class ChestBlockEntity extends BlockEntity implements Container, MenuProvider {
    public ChestBlockEntity(BlockPos pos, BlockState state) { super(pos, state); }
}
