// Stand-in for Minecraft: the fire block (mixin target).
package net.minecraft.world.level.block;

public class FireBlock extends Block {
    public FireBlock(String name) { super(name); }
}
