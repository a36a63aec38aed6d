// Stand-in for Minecraft: a level's saved data, kept by name and stored as <name>.dat (gzip binary NBT).
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

import com.mojang.logging.LogUtils;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.world.level.saveddata.SavedData;
import org.slf4j.Logger;

public class DimensionDataStorage {
    private static final Logger LOGGER = LogUtils.getLogger();
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {};
    private final Path dataDir;
    private final Map<String, SavedData> cache = new LinkedHashMap<>();

    public DimensionDataStorage(Path dataDir) { this.dataDir = dataDir; }

    private Path file(String name) { return dataDir.resolve(name + ".dat"); }

    /** Returns the kept data, else loads <name>.dat through the factory, else creates it; as in the game, a failed load is logged and the data created anew. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T computeIfAbsent(SavedData.Factory<T> factory, String name) {
        SavedData kept = cache.get(name);
        if (kept != null) return (T) kept;
        T data = null;
        if (Files.exists(file(name))) {
            try { data = factory.deserializer().apply(NbtIo.readCompressed(file(name)).getCompound("data"), REGISTRIES); }
            catch (Exception e) { LOGGER.error("Error loading saved data: {}", name, e); }
        }
        if (data == null) data = factory.constructor().get();
        cache.put(name, data);
        return data;
    }

    /** Writes each dirty data as {data: <its tag>} and clears its dirty flag. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            CompoundTag root = new CompoundTag();
            root.put("data", data.save(new CompoundTag(), REGISTRIES));
            try { NbtIo.writeCompressed(root, file(name)); } catch (IOException e) { throw new UncheckedIOException("Cannot write saved data " + name, e); }
            data.setDirty(false);
        });
    }
}
