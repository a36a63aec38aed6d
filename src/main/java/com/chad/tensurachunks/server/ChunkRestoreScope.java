/*
 * Keeps a per-thread stack of restore targets, each either one block or one whole chunk in a given
 * Level. allows is true only for a position inside the innermost target and only while no ability
 * cast is active. Each enter or enterChunk must be paired with exit.
 */
package com.chad.tensurachunks.server;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public final class ChunkRestoreScope {
    private record Restore(Level level,BlockPos pos,ChunkPos chunk){}
    private static final ThreadLocal<Deque<Restore>> RESTORES=ThreadLocal.withInitial(ArrayDeque::new);
    private ChunkRestoreScope(){}
    public static void enter(Level level,BlockPos pos){RESTORES.get().push(new Restore(level,pos.immutable(),null));}
    public static void enterChunk(Level level,ChunkPos chunk){RESTORES.get().push(new Restore(level,null,chunk));}
    public static void exit(){final Deque<Restore> restores=RESTORES.get();if(!restores.isEmpty())restores.pop();if(restores.isEmpty())RESTORES.remove();}
    /**
     * The Level is compared by identity. A chunk target matches by shifting block coordinates
     * right by 4; for example x=-1 gives chunk -1 and x=17 gives chunk 1.
     */
    public static boolean allows(Level level,BlockPos pos){final Restore restore=RESTORES.get().peek();return restore!=null&&restore.level==level&&(restore.pos!=null?restore.pos.equals(pos):restore.chunk.x==pos.getX()>>4&&restore.chunk.z==pos.getZ()>>4)&&!AbilityScope.active();}
}
