// Stand-in for Minecraft: something that works as a hopper, at a point in the level.
package net.minecraft.world.level.block.entity;

public interface Hopper {
    double getLevelX();
    double getLevelY();
    double getLevelZ();
}
