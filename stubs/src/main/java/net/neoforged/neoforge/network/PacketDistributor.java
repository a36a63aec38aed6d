// Stand-in for NeoForge: sends payloads between the server and the players (through their codecs).
package net.neoforged.neoforge.network;

import java.util.function.Consumer;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class PacketDistributor {
    /** The player whose client runs in this process (set by the host), or null. */
    public static volatile ServerPlayer clientPlayer;
    /** Where the client handlers run: the host's client mode queues them on the client's main thread, as the game does. */
    public static volatile Consumer<Runnable> clientThread = Runnable::run;

    private PacketDistributor() {}

    /** Runs the client handler if the player is clientPlayer, else appends the decoded payload to player.payloads. */
    public static void sendToPlayer(ServerPlayer player, CustomPacketPayload payload) {
        NetworkRegistry.Registration<?> registration = NetworkRegistry.registration(true, payload);
        CustomPacketPayload received = registration.transfer(payload);
        if (clientPlayer == player) clientThread.accept(() -> registration.handle(received, player));
        else player.payloads.add(received);
    }

    public static void sendToServer(CustomPacketPayload payload) { NetworkRegistry.receiveOnServer(clientPlayer, payload); }
}
