// Stand-in for ManasCore: entity events of skills (only the projectile hit result type).
package io.github.manasmods.manascore.skill.api;

public final class EntityEvents {
    private EntityEvents() {}

    public enum ProjectileHitResult {}
}
