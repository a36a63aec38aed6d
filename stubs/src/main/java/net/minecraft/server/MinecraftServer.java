// Stand-in for Minecraft: the server with its three levels, players, profile cache, tick count and world folder.
package net.minecraft.server;

import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.GameProfileCache;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.LevelResource;

public class MinecraftServer {
    private final Path worldDir;
    private final Thread thread = Thread.currentThread();
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final GameProfileCache profileCache = new GameProfileCache();
    private int tickCount;

    /** Creates the overworld (data in worldDir/data), the nether (DIM-1/data) and the end (DIM1/data) on this thread. */
    public MinecraftServer(Path worldDir) {
        this.worldDir = worldDir;
        level(Level.OVERWORLD, worldDir.resolve("data"));
        level(Level.NETHER, worldDir.resolve("DIM-1").resolve("data"));
        level(Level.END, worldDir.resolve("DIM1").resolve("data"));
    }

    private void level(ResourceKey<Level> key, Path dataDir) { levels.put(key, new ServerLevel(this, key, new DimensionDataStorage(dataDir))); }

    public boolean isSameThread() { return Thread.currentThread() == thread; }
    public Collection<ServerLevel> getAllLevels() { return levels.values(); }
    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }
    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }
    public int getTickCount() { return tickCount; }
    public PlayerList getPlayerList() { return playerList; }
    public GameProfileCache getProfileCache() { return profileCache; }
    public Path getWorldPath(LevelResource resource) { return worldDir.resolve(resource.id()).normalize(); }

    /** One server tick: the tick count and every level's game time advance by one; no event is posted. */
    public void tick() {
        tickCount++;
        for (ServerLevel level : levels.values()) level.setGameTime(level.getGameTime() + 1);
    }
}
