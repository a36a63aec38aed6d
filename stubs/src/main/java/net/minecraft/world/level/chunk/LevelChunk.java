// Stand-in for Minecraft: a chunk of a level (mixin target).
package net.minecraft.world.level.chunk;

import net.minecraft.world.level.ChunkPos;

public abstract class LevelChunk {
    public abstract ChunkPos getPos();
}
