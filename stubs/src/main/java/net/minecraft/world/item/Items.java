// Stand-in for Minecraft: a few registered items for the host and tests.
package net.minecraft.world.item;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;

/**
 * Registers only four items, unlike Minecraft, which registers every vanilla item.
 */
public final class Items {
    public static final Item AIR = register("air", new Item()), STICK = register("stick", new Item());
    public static final BlockItem STONE = register("stone", new BlockItem(Blocks.STONE));
    public static final BucketItem WATER_BUCKET = register("water_bucket", new BucketItem());

    private Items() {}

    private static <T extends Item> T register(String path, T item) { return BuiltInRegistries.ITEM.register(ResourceLocation.withDefaultNamespace(path), item); }
}
