/*
 * Keeps a per-thread stack of entities casting an ability. Every enter must be matched by exit.
 * caster() gives the innermost caster, and other scopes use active() to withhold their exemptions
 * during a cast.
 */
package com.chad.tensurachunks.server;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.world.entity.Entity;

public final class AbilityScope {
    private record Cast(Entity caster) {}
    private static final ThreadLocal<Deque<Cast>> CASTERS=ThreadLocal.withInitial(ArrayDeque::new);
    private AbilityScope(){}
    public static void enter(Entity entity){CASTERS.get().push(new Cast(entity));}
    /**
     * When the stack empties, the thread-local is removed so that no entity stays referenced by
     * the thread.
     */
    public static void exit(){final Deque<Cast> casters=CASTERS.get();if(!casters.isEmpty())casters.pop();if(casters.isEmpty())CASTERS.remove();}
    public static Entity caster(){final Cast cast=CASTERS.get().peek();return cast==null?null:cast.caster;}
    public static boolean active(){return !CASTERS.get().isEmpty();}
}
