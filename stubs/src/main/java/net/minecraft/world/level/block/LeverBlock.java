// Stand-in for Minecraft: a lever block (mixin target).
package net.minecraft.world.level.block;

public class LeverBlock extends Block {
    public LeverBlock(String name) { super(name); }
}
