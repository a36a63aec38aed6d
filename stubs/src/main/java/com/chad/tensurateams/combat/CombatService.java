// Stand-in for the tensurateams mod: who owns an entity, and which owners are at war with each other.
package com.chad.tensurateams.combat;

import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;

public final class CombatService {
    private static final Set<String> OPPONENTS = ConcurrentHashMap.newKeySet();

    private CombatService() {}

    /** An entity that belongs to a player (a tamed or summoned creature). */
    public interface Owned { UUID getOwnerUUID(); }

    /** A player's own id, an owned entity's owner id, a projectile's shooter's owner id; else null. */
    public static UUID ownerId(Entity entity) {
        if (entity instanceof Player) return entity.getUUID();
        if (entity instanceof Owned owned) return owned.getOwnerUUID();
        if (entity instanceof Projectile projectile && projectile.getOwner() != projectile) return ownerId(projectile.getOwner());
        return null;
    }

    public static boolean opponents(UUID a, UUID b) { return a != null && b != null && OPPONENTS.contains(a + "|" + b); }

    public static void setOpponents(UUID a, UUID b) { OPPONENTS.add(a + "|" + b); OPPONENTS.add(b + "|" + a); }
}
