// Stand-in for Minecraft: registry lookups (only the provider type, passed through saved data).
package net.minecraft.core;

public interface HolderLookup {
    interface Provider {}
}
