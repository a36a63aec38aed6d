// Stand-in for Minecraft: the players on the server (a joining player is also added to its level's entities).
package net.minecraft.server.players;

import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new CopyOnWriteArrayList<>();

    public PlayerList(MinecraftServer server) { this.server = server; }

    public void add(ServerPlayer player) {
        if (players.contains(player)) return;
        players.add(player);
        player.level().addFreshEntity(player);
    }
    /**
     * Only drops the player from the list and level; Minecraft's remove also saves the player and
     * tells other clients.
     */
    public void remove(ServerPlayer player) {
        players.remove(player);
        player.level().removeEntity(player);
    }
    public List<ServerPlayer> getPlayers() { return players; }
    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer p : players) if (p.getUUID().equals(id)) return p;
        return null;
    }
    public ServerPlayer getPlayerByName(String name) {
        for (ServerPlayer p : players) if (p.getGameProfile().getName().equalsIgnoreCase(name)) return p;
        return null;
    }
}
