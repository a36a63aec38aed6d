// Stand-in for Minecraft: a registry of values by id (refuses a second value for an id).
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

public class Registry<T> {
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new IdentityHashMap<>();

    public synchronized <V extends T> V register(ResourceLocation id, V value) {
        if (byId.containsKey(id) || byValue.containsKey(value)) throw new IllegalStateException("Already registered: " + id);
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }
    public synchronized ResourceLocation getKey(T value) { return byValue.get(value); }
}
