/*
 * Uses ChunksAPI the way another mod would. It listens for ClaimsReadyEvent during startup, then
 * claims, queries, reassigns, unclaims and removes territory. Mutations return a MutationResult
 * that carries success and a message. Calls made off the server thread are refused or throw.
 */
package com.chad.tensurachunks.api;

import static org.junit.jupiter.api.Assertions.*;

import com.chad.tensurachunks.Servers;
import com.chad.tensurachunks.api.ChunksAPI.MutationResult;
import com.chad.tensurateams.server.TeamService;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.Test;

class ChunksApiTest {
    @Test
    void anotherModReadsAndChangesClaimsOnTheServerThread() throws Exception {
        List<Object> ready = new ArrayList<>();
        // The listener runs during Servers.start, so the event is posted once the service can
        // already answer queries; an unknown UUID has no claims.
        NeoForge.EVENT_BUS.addListener((ClaimsReadyEvent event) -> ready.add(event.server() + " " + ChunksAPI.claims(UUID.randomUUID(), false)));
        var host = Servers.start();
        assertEquals(List.of(host.server + " []"), ready);
        var level = host.server.overworld();
        var overworld = ResourceLocation.parse("minecraft:overworld");
        var bob = host.player("Bob");
        var carol = host.player("Carol");
        UUID id = bob.getUUID();
        var console = new CommandSourceStack(host.server, null, 4);
        assertEquals(new MutationResult(true, "Territory updated."), ChunksAPI.claimFor(console, id, false, overworld, 0, 0, false));
        // With the final flag true, the call only validates and claims nothing, which is why Bob
        // later claims chunk 1,0 himself.
        assertEquals(new MutationResult(true, "Territory operation is valid."), ChunksAPI.claimFor(console, id, false, overworld, 1, 0, true));
        // Carol is neither the owner nor a member with rights over Bob's territory, so she is
        // refused.
        assertEquals(new MutationResult(false, "Only the owner, team leader or a member with kick privileges may manage this territory."),
                ChunksAPI.claimFor(CommandSourceStack.of(carol), id, false, overworld, 1, 0, false));
        assertTrue(ChunksAPI.claimFor(CommandSourceStack.of(bob), id, false, overworld, 1, 0, false).success());
        var pos = new BlockPos(5, 64, -3);
        // Block 5,-3 lies in chunk 0,-1, which is unclaimed, while block 5,7 below lies in claimed
        // chunk 0,0.
        assertEquals(Optional.empty(), ChunksAPI.owner(level, pos));
        pos = new BlockPos(5, 64, 7);
        assertEquals(Optional.of(new ChunksAPI.Owner(id, false, "Bob")), ChunksAPI.owner(level, pos));
        assertEquals(Optional.empty(), ChunksAPI.teamOwner(level, pos));
        assertEquals(List.of(true, false), List.of(ChunksAPI.mayAct(bob, level, pos, "build"), ChunksAPI.mayAct(carol, level, pos, "build")));
        // Bob now owns chunk 0,0 from the console and chunk 1,0 from his own call.
        assertEquals(2, ChunksAPI.claims(id, false).size());
        ChunksAPI.setExtraClaimChunks(id, false, 5);
        assertEquals(5, ChunksAPI.extraClaimChunks(id, false));
        assertEquals(0, ChunksAPI.extraClaimChunks(carol.getUUID(), false));

        UUID team = UUID.fromString(TeamService.create("Reds", carol.getUUID()).id);
        // Both chunks move to Carol's team under the name "Recovered", so Carol may now build
        // there.
        ChunksAPI.reassignOwner(id, false, team, true, "Recovered");
        assertEquals(Optional.of(team), ChunksAPI.teamOwner(level, pos));
        assertEquals("Recovered", ChunksAPI.owner(level, pos).orElseThrow().name());
        assertTrue(ChunksAPI.mayAct(carol, level, pos, "build"));
        assertTrue(ChunksAPI.unclaimFor(console, team, true, overworld, 0, 0, false).success());
        // A second unclaim of the same chunk fails because the team no longer holds 0,0.
        assertEquals(new MutationResult(false, "That owner has no claim here."), ChunksAPI.unclaimFor(console, team, true, overworld, 0, 0, false));
        assertEquals(1, ChunksAPI.claims(team, true).size());
        ChunksAPI.removeClaims(team, true);
        assertEquals(List.of(), ChunksAPI.claims(team, true));

        // From a pool thread a mutation returns a failure rather than throwing.
        assertEquals(new MutationResult(false, "Use the active server thread."),
                CompletableFuture.supplyAsync(() -> ChunksAPI.claimFor(console, id, false, overworld, 0, 0, false)).get());
        // setExtraClaimChunks throws off the server thread, which get() reports as
        // ExecutionException.
        assertThrows(ExecutionException.class, () -> CompletableFuture.runAsync(() -> ChunksAPI.setExtraClaimChunks(id, false, 1)).get());
    }
}
