// Stand-in for NeoForge: the list of loaded mods (ids added by the host).
package net.neoforged.fml;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ModList {
    private static final ModList INSTANCE = new ModList();
    private final Set<String> ids = ConcurrentHashMap.newKeySet();

    public static ModList get() { return INSTANCE; }
    public boolean isLoaded(String id) { return ids.contains(id); }
    public void add(String id) { ids.add(id); }
}
