// Stand-in for the tensurateams mod: the per-thread stack of entities currently casting a spell.
package com.chad.tensurateams.combat;

import java.util.ArrayDeque;
import net.minecraft.world.entity.Entity;

public final class SpellScope {
    private static final ThreadLocal<ArrayDeque<Entity>> CASTERS = ThreadLocal.withInitial(ArrayDeque::new);

    private SpellScope() {}

    public static void enter(Entity caster) { CASTERS.get().push(caster); }

    public static void exit() { CASTERS.get().poll(); }

    public static Entity caster() { return CASTERS.get().peek(); }
}
