// Stand-in for NeoForge: the stored tickets of one controller in one level, handed to its validation callback.
package net.neoforged.neoforge.common.world.chunk;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

public final class TicketHelper {
    private final ServerLevel level;
    private final ResourceLocation controller;

    TicketHelper(ServerLevel level, ResourceLocation controller) {
        this.level = level;
        this.controller = controller;
    }

    /** Tickets owned by an entity id. */
    public Map<UUID, List<ForcedChunkManager.Forced>> getEntityTickets() { return ForcedChunkManager.byOwner(level, controller); }
    /** Tickets owned by a block; this stand-in forces chunks for entity ids only. */
    public Map<BlockPos, List<ForcedChunkManager.Forced>> getBlockTickets() { return Map.of(); }
    public void removeAllTickets(UUID owner) { ForcedChunkManager.removeAll(level, controller, owner); }
    public void removeAllTickets(BlockPos owner) {}
}
