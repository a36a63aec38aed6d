// Stand-in for NeoForge: a mod's handle for forcing chunks, kept by ForcedChunkManager once registered.
package net.neoforged.neoforge.common.world.chunk;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

public final class TicketController {
    private final ResourceLocation id;
    private final LoadingValidationCallback callback;

    public TicketController(ResourceLocation id, LoadingValidationCallback callback) {
        this.id = id;
        this.callback = callback;
    }

    public ResourceLocation id() { return id; }
    public LoadingValidationCallback callback() { return callback; }

    /** Adds or removes a ticket for the chunk owned by the id; true if the ticket set changed. */
    public boolean forceChunk(ServerLevel level, UUID owner, int chunkX, int chunkZ, boolean add, boolean ticking) {
        return ForcedChunkManager.forceChunk(level, this, owner, chunkX, chunkZ, add, ticking);
    }

    /** Called when a level loads with the tickets of this controller still stored. */
    @FunctionalInterface
    public interface LoadingValidationCallback {
        void validateTickets(ServerLevel level, TicketHelper helper);
    }
}
