// Stand-in for Minecraft: a player on the server; keeps the messages and payloads the server sent it.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.player.Player;

public class ServerPlayer extends Player {
    public final MinecraftServer server;
    public int permissionLevel;
    public final List<Component> messages = new CopyOnWriteArrayList<>();
    public final List<CustomPacketPayload> payloads = new CopyOnWriteArrayList<>();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.server = server;
    }

    public boolean hasPermissions(int level) { return permissionLevel >= level; }
    /**
     * Only records the message, unlike Minecraft, which sends it to the player's client
     * connection.
     */
    public void sendSystemMessage(Component message) { messages.add(message); }
}
