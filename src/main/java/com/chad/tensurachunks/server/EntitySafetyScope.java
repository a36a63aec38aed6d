/*
 * Keeps a per-thread stack of entities whose changes are currently permitted. allows compares the
 * innermost entity by identity and is false while an ability cast is active. enter and exit must
 * be paired, and the thread-local is removed once the stack empties.
 */
package com.chad.tensurachunks.server;

import java.util.ArrayDeque;
import java.util.Deque;

import net.minecraft.world.entity.Entity;

public final class EntitySafetyScope {
    private static final ThreadLocal<Deque<Entity>> ENTITIES=ThreadLocal.withInitial(ArrayDeque::new);
    private EntitySafetyScope(){}
    public static void enter(Entity entity){ENTITIES.get().push(entity);}
    public static void exit(){final Deque<Entity> entities=ENTITIES.get();if(!entities.isEmpty())entities.pop();if(entities.isEmpty())ENTITIES.remove();}
    public static boolean allows(Entity entity){return ENTITIES.get().peek()==entity&&!AbilityScope.active();}
}
