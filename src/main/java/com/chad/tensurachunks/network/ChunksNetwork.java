/*
 * Carries claim traffic between client and server. A client sends a Request holding a
 * ClaimsAction; the server hands it to ClaimsService and answers with a State packet, which is the
 * player's ClaimsSnapshot as gzipped JSON. The client inflates and checks that snapshot, passes it
 * to receiver, and runs opener when the packet asks for it. A separate SanctuaryState packet
 * carries one blocked flag to sanctuaryReceiver. The per-player limiter and LAST are cleared on
 * logout and on server stop. init must be given the mod event bus so that the payload handlers are
 * registered.
 */
package com.chad.tensurachunks.network;

import com.chad.tensurachunks.TensuraChunks;
import com.chad.tensurachunks.model.ClaimsAction;
import com.chad.tensurachunks.model.ClaimsSnapshot;
import com.chad.tensurachunks.server.ClaimsService;
import com.chad.tensuraquests.network.RequestLimiter;
import com.google.gson.Gson;
import com.mojang.logging.LogUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.HandlerThread;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

public final class ChunksNetwork {
    public static final Gson JSON = new Gson();
    /**
     * Uncompressed JSON may be up to 8,388,608 bytes (8 MiB) and the gzipped form up to 2,097,152
     * bytes (2 MiB); both ends check these limits.
     */
    private static final int MAX_STATE = 8_388_608, MAX_WIRE = 2_097_152;
    private static final RequestLimiter LIMITER = new RequestLimiter();
    /**
     * Holds the last JSON sent to each player so that an identical snapshot is not sent again. It
     * is written only after a packet has gone out.
     */
    private static final Map<UUID, String> LAST = new ConcurrentHashMap<>();
    /**
     * These client hooks do nothing until they are assigned; the handlers call them on the main
     * thread.
     */
    public static Consumer<ClaimsSnapshot> receiver = ignored -> {};
    public static Consumer<Boolean> sanctuaryReceiver = ignored -> {};
    public static Runnable opener = () -> {};
    private ChunksNetwork() {}
    private static ResourceLocation id(String path){return ResourceLocation.fromNamespaceAndPath(TensuraChunks.MOD_ID, path);}

    public static void init(IEventBus bus){
        NeoForge.EVENT_BUS.addListener((PlayerEvent.PlayerLoggedOutEvent event)->{LIMITER.remove(event.getEntity().getUUID()); LAST.remove(event.getEntity().getUUID());});
        NeoForge.EVENT_BUS.addListener((ServerStoppedEvent event)->{LIMITER.clear(); LAST.clear();});
        bus.addListener((RegisterPayloadHandlersEvent event)->{
            // Protocol version "1". Running on HandlerThread.MAIN lets handlers touch game state
            // directly.
            final PayloadRegistrar registrar = event.registrar("1").executesOn(HandlerThread.MAIN);
            registrar.playToClient(SanctuaryState.TYPE,SanctuaryState.CODEC,(state,context)->sanctuaryReceiver.accept(state.blocked()));
            registrar.playToServer(Request.TYPE,Request.CODEC,(request,context)->{
                // Packets not sent by a server player are ignored.
                if(!(context.player() instanceof ServerPlayer player))return;
                // Requests refused by the limiter for this player at the current overworld game
                // time are dropped without any reply.
                if(!LIMITER.allow(player.getUUID(),player.server.overworld().getGameTime()))return;
                // Rule failures arrive as IllegalArgumentException or IllegalStateException, and
                // their message returns inside a snapshot. Other errors are logged and the player
                // gets a generic message. A "view" action sends a snapshot with an empty message,
                // which the check in send skips when the JSON matches the last one sent.
                try{ClaimsService.handleAction(player,request.action()); if(request.action().action().equals("view"))send(player,"");}
                catch(IllegalArgumentException | IllegalStateException exception){send(player,exception.getMessage());}
                catch(Exception exception){LogUtils.getLogger().error("Claims request failed for {}: {}",player.getUUID(),request.action().action(),exception);send(player,"Action failed; see the server log.");}
            });
            registrar.playToClient(State.TYPE,State.CODEC,(state,context)->{
                try(GZIPInputStream input=new GZIPInputStream(new ByteArrayInputStream(state.bytes()))){
                    // Reads at most MAX_STATE+1 bytes, so an oversized payload is caught without
                    // inflating all of it. A result of 8,388,609 bytes means the limit was passed.
                    final byte[] bytes=input.readNBytes(MAX_STATE+1);
                    if(bytes.length>MAX_STATE) throw new IOException("Claims snapshot exceeds its limit");
                    final ClaimsSnapshot snapshot=JSON.fromJson(new String(bytes,StandardCharsets.UTF_8),ClaimsSnapshot.class);
                    // Null lists, oversized lists or a radius outside 0..64 fail here. Any failure
                    // is only logged, so receiver never gets an invalid snapshot.
                    if(snapshot==null||snapshot.claims()==null||snapshot.owners()==null||snapshot.limits()==null||snapshot.claims().size()>16641||snapshot.owners().size()>16643||snapshot.radius()<0||snapshot.radius()>64) throw new IOException("Invalid claims snapshot");
                    // receiver runs before opener, so a screen that opens already has the new
                    // snapshot.
                    receiver.accept(snapshot); if(state.open())opener.run();
                }catch(Exception exception){LogUtils.getLogger().error("Could not receive claims state",exception);}
            });
        });
    }

    public static void request(ClaimsAction action){PacketDistributor.sendToServer(new Request(action));}
    public static void sendSanctuary(ServerPlayer player,boolean blocked){PacketDistributor.sendToPlayer(player,new SanctuaryState(blocked));}
    /**
     * A null message is sent as an empty one; see the private send.
     */
    public static void send(ServerPlayer player,String message){send(player,message,false);}
    public static void send(ServerPlayer player){send(player,"",false);}
    public static void open(ServerPlayer player){send(player,"",true);}
    private static void send(ServerPlayer player,String message,boolean open){
        try{
            // The message becomes part of the serialized JSON before the comparison with LAST.
            final ClaimsSnapshot snapshot=ClaimsService.snapshot(player).withMessage(message==null?"":message); final String wire=JSON.toJson(snapshot); final String previous=LAST.get(player.getUUID());
            // Skip resending an unchanged snapshot unless it opens the screen or carries a message
            if(!open&&snapshot.message().isEmpty()&&wire.equals(previous))return;
            final byte[] raw=wire.getBytes(StandardCharsets.UTF_8);
            // The raw size is checked before compressing so the sender enforces the same 8 MiB
            // limit the client enforces.
            if(raw.length>MAX_STATE) throw new IOException("Claims snapshot exceeds its limit");
            final ByteArrayOutputStream bytes=new ByteArrayOutputStream();
            try(GZIPOutputStream gzip=new GZIPOutputStream(bytes)){gzip.write(raw);}
            // The compressed size must fit the MAX_WIRE cap that State.CODEC applies when reading
            // the byte array.
            if(bytes.size()>MAX_WIRE) throw new IOException("Compressed claims snapshot exceeds its limit");
            // LAST is updated only after sending. An exception earlier leaves it unchanged, so the
            // next call is not skipped.
            PacketDistributor.sendToPlayer(player,new State(bytes.toByteArray(),open)); LAST.put(player.getUUID(),wire);
        }catch(Exception exception){LogUtils.getLogger().error("Could not sync claims for {}",player.getUUID(),exception);}
    }

    public record Request(ClaimsAction action) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<Request> TYPE=new CustomPacketPayload.Type<>(ChunksNetwork.id("action"));
        /**
         * Writer and reader must keep the same field order and the same string caps (32, 100, 40,
         * 40, 160). A change on one side alone misreads every field after it.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf,Request> CODEC=StreamCodec.ofMember((request,buffer)->{final ClaimsAction action=request.action();buffer.writeUtf(action.action(),32);buffer.writeUtf(action.dimension(),100);buffer.writeInt(action.x());buffer.writeInt(action.z());buffer.writeInt(action.endX());buffer.writeInt(action.endZ());buffer.writeBoolean(action.team());buffer.writeUtf(action.category(),40);buffer.writeUtf(action.permission(),40);buffer.writeUtf(action.target(),160);buffer.writeBoolean(action.value());},buffer->new Request(new ClaimsAction(buffer.readUtf(32),buffer.readUtf(100),buffer.readInt(),buffer.readInt(),buffer.readInt(),buffer.readInt(),buffer.readBoolean(),buffer.readUtf(40),buffer.readUtf(40),buffer.readUtf(160),buffer.readBoolean())));
        public CustomPacketPayload.Type<Request> type(){return TYPE;}
    }

    public record State(byte[] bytes,boolean open) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<State> TYPE=new CustomPacketPayload.Type<>(ChunksNetwork.id("state"));
        /**
         * readByteArray(MAX_WIRE) rejects a length prefix above 2 MiB before allocating.
         */
        public static final StreamCodec<RegistryFriendlyByteBuf,State> CODEC=StreamCodec.ofMember((state,buffer)->{buffer.writeByteArray(state.bytes());buffer.writeBoolean(state.open());},buffer->new State(buffer.readByteArray(MAX_WIRE),buffer.readBoolean()));
        public CustomPacketPayload.Type<State> type(){return TYPE;}
    }

    public record SanctuaryState(boolean blocked) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<SanctuaryState> TYPE=new CustomPacketPayload.Type<>(ChunksNetwork.id("sanctuary"));
        public static final StreamCodec<RegistryFriendlyByteBuf,SanctuaryState> CODEC=StreamCodec.ofMember((state,buffer)->buffer.writeBoolean(state.blocked()),buffer->new SanctuaryState(buffer.readBoolean()));
        public CustomPacketPayload.Type<SanctuaryState> type(){return TYPE;}
    }
}
