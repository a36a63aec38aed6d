// Stand-in for Minecraft: a kind of entity, registered in BuiltInRegistries.ENTITY_TYPE.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;

public final class EntityType<T extends Entity> {
    public static final EntityType<Player> PLAYER = register(ResourceLocation.withDefaultNamespace("player"));
    public static final EntityType<Mob> ZOMBIE = register(ResourceLocation.withDefaultNamespace("zombie"));
    public static final EntityType<Projectile> ARROW = register(ResourceLocation.withDefaultNamespace("arrow"));

    private EntityType() {}

    /** A new entity type registered under the id. */
    public static <T extends Entity> EntityType<T> register(ResourceLocation id) {
        // Holds no factory, size or category, unlike Minecraft's; only its registry entry.
        EntityType<T> type = new EntityType<>();
        BuiltInRegistries.ENTITY_TYPE.register(id, type);
        return type;
    }
}
