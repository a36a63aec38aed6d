// Stand-in for Minecraft: a trapdoor block (mixin target).
package net.minecraft.world.level.block;

public class TrapDoorBlock extends Block {
    public TrapDoorBlock(String name) { super(name); }
}
