// Stand-in for Architectury: networking (only the packet context handed to handlers).
package dev.architectury.networking;

import net.minecraft.world.entity.player.Player;

public final class NetworkManager {
    private NetworkManager() {}

    public interface PacketContext { Player getPlayer(); }
}
