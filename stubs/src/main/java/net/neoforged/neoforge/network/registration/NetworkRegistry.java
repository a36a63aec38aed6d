// Stand-in for NeoForge: the registered payloads; each payload passes through its codec as real bytes.
package net.neoforged.neoforge.network.registration;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

public final class NetworkRegistry {
    public record Registration<T extends CustomPacketPayload>(CustomPacketPayload.Type<T> type, StreamCodec<? super RegistryFriendlyByteBuf, T> codec, IPayloadHandler<T> handler) {
        @SuppressWarnings("unchecked")
        public RegistryFriendlyByteBuf encode(CustomPacketPayload payload) {
            RegistryFriendlyByteBuf buffer = new RegistryFriendlyByteBuf();
            codec.encode(buffer, (T) payload);
            return buffer;
        }

        /** Encodes the payload and decodes a copy from the bytes, as the receiving side would. */
        public T transfer(CustomPacketPayload payload) { return codec.decode(encode(payload)); }

        @SuppressWarnings("unchecked")
        public void handle(CustomPacketPayload payload, Player player) { handler.handle((T) payload, () -> player); }
    }

    private static final Map<CustomPacketPayload.Type<?>, Registration<?>> TO_CLIENT = new ConcurrentHashMap<>(), TO_SERVER = new ConcurrentHashMap<>();

    private NetworkRegistry() {}

    static void register(boolean toClient, Registration<?> registration) { (toClient ? TO_CLIENT : TO_SERVER).put(registration.type(), registration); }

    /** The registration of the payload's type in one direction; an unregistered type throws IllegalStateException. */
    public static Registration<?> registration(boolean toClient, CustomPacketPayload payload) {
        Registration<?> registration = (toClient ? TO_CLIENT : TO_SERVER).get(payload.type());
        if (registration == null) throw new IllegalStateException("Payload " + payload.type().id() + " is not registered to be sent to the " + (toClient ? "client" : "server"));
        return registration;
    }

    /** A payload the client sent: through the codec, then the server handler with the sender as context player. */
    public static void receiveOnServer(ServerPlayer from, CustomPacketPayload payload) {
        Registration<?> registration = registration(false, payload);
        registration.handle(registration.transfer(payload), from);
    }

    /** Bytes the payload encodes to (client-bound registration first), or -1 if its type is not registered. */
    public static int sizeOf(CustomPacketPayload payload) {
        Registration<?> registration = TO_CLIENT.getOrDefault(payload.type(), TO_SERVER.get(payload.type()));
        return registration == null ? -1 : registration.encode(payload).readableBytes();
    }
}
