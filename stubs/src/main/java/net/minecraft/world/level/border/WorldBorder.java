// Stand-in for Minecraft: the world border, 59,999,968 blocks wide around 0,0.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private static final double HALF = 2.9999984E7;

    /** Whether the whole block lies inside: x and z from -29,999,984 to 29,999,983. */
    public boolean isWithinBounds(BlockPos pos) {
        return pos.getX() + 1 > -HALF && pos.getX() < HALF && pos.getZ() + 1 > -HALF && pos.getZ() < HALF;
    }
}
