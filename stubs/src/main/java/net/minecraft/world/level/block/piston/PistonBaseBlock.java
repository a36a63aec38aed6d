// Stand-in for Minecraft: a piston block (mixin target).
package net.minecraft.world.level.block.piston;

import net.minecraft.world.level.block.Block;

public class PistonBaseBlock extends Block {
    public PistonBaseBlock(String name) { super(name); }
}
