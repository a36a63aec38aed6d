// Stand-in for Minecraft: damage types, as holders keyed by id.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public final class DamageTypes {
    public static final ResourceKey<Registry<DamageType>> REGISTRY = ResourceKey.createRegistryKey(ResourceLocation.withDefaultNamespace("damage_type"));
    public static final Holder<DamageType> GENERIC = holder(ResourceLocation.withDefaultNamespace("generic"));

    private DamageTypes() {}

    /** A damage type holder keyed by id (another namespace stands for a mod's damage). */
    public static Holder<DamageType> holder(ResourceLocation id) { return Holder.of(ResourceKey.create(REGISTRY, id), new DamageType(id.getPath())); }
}
