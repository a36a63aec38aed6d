// Stand-in for Minecraft: the texture manager; keeps what is registered (release frees only the GPU copy).
package net.minecraft.client.renderer.texture;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class TextureManager {
    private final Map<ResourceLocation, DynamicTexture> textures = new LinkedHashMap<>();
    private int registered;

    /** Registers under a fresh id minecraft:dynamic/<name>_<n>. */
    public ResourceLocation register(String name, DynamicTexture texture) {
        ResourceLocation id = ResourceLocation.fromNamespaceAndPath("minecraft", "dynamic/" + name + "_" + ++registered);
        textures.put(id, texture);
        return id;
    }

    /** Frees the GPU copy, which the stand-in doesn't have: the texture stays registered, its image open. */
    public void release(ResourceLocation id) {}

    public DynamicTexture getTexture(ResourceLocation id) { return textures.get(id); }
}
