// Stand-in for Minecraft: finds the blocks a piston would push and destroy (here: none).
package net.minecraft.world.level.block.piston;

import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;

public class PistonStructureResolver {
    public PistonStructureResolver(Level level, BlockPos pos, Direction direction, boolean extending) {}

    public boolean resolve() { return true; }
    public List<BlockPos> getToPush() { return List.of(); }
    public List<BlockPos> getToDestroy() { return List.of(); }
}
