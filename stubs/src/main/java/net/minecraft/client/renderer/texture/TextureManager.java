// Stand-in for Minecraft: the texture manager; keeps what is registered until it is released.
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

    /** Forgets and closes the texture; unknown ids are ignored. */
    public void release(ResourceLocation id) {
        DynamicTexture texture = textures.remove(id);
        if (texture != null) texture.close();
    }

    public DynamicTexture getTexture(ResourceLocation id) { return textures.get(id); }
    /** The textures registered and not yet released. */
    public Map<ResourceLocation, DynamicTexture> textures() { return new LinkedHashMap<>(textures); }
}
