/*
 * Starts a server with given JSON settings and operator names, drives players through /tchunks
 * commands and the mod's API, and reads back the overworld's forced-chunk tickets as "owner x z"
 * strings. start stores the host in a shared static field that tickets() and every test read, so
 * each test calls it first. The tests follow a ticket through logout and the grace period that
 * follows, through the per-owner loading limit, and through its release or transfer by unclaim,
 * owner reassignment and team disbanding. The last test covers admin claims and offline
 * force-loading.
 */
package com.chad.tensurachunks.server;

import static org.junit.jupiter.api.Assertions.*;

import com.chad.tensurachunks.Servers;
import com.chad.tensurachunks.api.ChunksAPI;
import com.chad.tensurachunks.model.ClaimsSnapshot;
import com.chad.tensurateams.server.TeamService;
import java.util.List;
import java.util.UUID;
import net.neoforged.neoforge.common.world.chunk.ForcedChunkManager;
import org.junit.jupiter.api.Test;
import standin.Host;

class ChunkLoadingTest {
    static Host host;

    static Host start(String settings, String... operators) throws Exception {
        return host = Servers.startWith(settings, operators);
    }

    /** "owner x z" of each ticket in the overworld. */
    static List<String> tickets() {
        // The assertions compare whole lists in order, so they depend on the order in which
        // ForcedChunkManager lists the tickets.
        return ForcedChunkManager.forced(host.server.overworld()).stream().map(t -> t.owner() + " " + t.chunkX() + " " + t.chunkZ()).toList();
    }

    /**
     * Reads the active flag of the first claim in the newest snapshot the client received. An
     * empty snapshot list throws IndexOutOfBoundsException.
     */
    static boolean active(List<ClaimsSnapshot> got) {return got.get(got.size() - 1).claims().get(0).active();}

    @Test
    void aLoadedClaimKeepsItsTicketWhileItsOwnerIsOnlineAndForTheGraceAfter() throws Exception {
        start("{}");
        var bob = host.player("Bob");
        var got = Servers.client(bob);
        host.run("Bob", "/tchunks claim");
        host.run("Bob", "/tchunks load");
        assertEquals(List.of(bob.getUUID() + " 0 0"), tickets());
        assertTrue(active(got));
        host.leave("Bob");
        // The ticket outlives the logout: it is still there after 5900 ticks and gone after 200
        // more, so the grace ends between 5900 and 6100 ticks.
        host.tick(5900);
        assertEquals(1, tickets().size());
        host.tick(200);
        assertEquals(List.of(), tickets());
        // Rejoining restores the ticket without another load command.
        got = Servers.client(host.player("Bob"));
        assertEquals(1, tickets().size());
        host.run("Bob", "/tchunks unload");
        assertEquals(List.of(), tickets());
        assertFalse(active(got));
    }

    @Test
    void forceLimitAndTheReleasesByUnclaimReassignmentAndDisbanding() throws Exception {
        start("{}", "Op");
        var bob = host.player("Bob");
        var carol = host.player("Carol");
        // The last number is the loading limit, here 2.
        host.run("Op", "/tchunks admin limits " + bob.getUUID() + " false 100 2");
        for (int x : new int[]{0, 1, 2}) {host.move("Bob", x * 16, 0, null); host.run("Bob", "/tchunks claim");}
        // The loop leaves Bob at block x 32, so this first load forces chunk 2. The next load
        // forces chunk 1, and the third, for chunk 0, is refused.
        host.run("Bob", "/tchunks load");
        host.move("Bob", 16, 0, null);
        host.run("Bob", "/tchunks load");
        host.move("Bob", 0, 0, null);
        host.run("Bob", "/tchunks load");
        assertEquals("Chunk-loading limit reached.", bob.messages.get(bob.messages.size() - 1).getString());
        assertEquals(List.of(bob.getUUID() + " 2 0", bob.getUUID() + " 1 0"), tickets());
        host.run("Op", "/tchunks admin limits " + bob.getUUID() + " false 100 1");
        // Lowering the limit to 1 keeps the first-loaded chunk 2 and drops chunk 1.
        assertEquals(List.of(bob.getUUID() + " 2 0"), tickets());
        host.move("Bob", 32, 0, null);
        host.run("Bob", "/tchunks unclaim");
        // Unclaiming chunk 2 frees the slot, and chunk 1, still marked loaded, gets its ticket
        // back.
        assertEquals(List.of(bob.getUUID() + " 1 0"), tickets());
        ChunksAPI.reassignOwner(bob.getUUID(), false, carol.getUUID(), false, "Carol's");
        assertEquals(List.of(carol.getUUID() + " 1 0"), tickets());

        var team = TeamService.create("Reds", carol.getUUID());
        // Block x 80 lies in chunk 5.
        host.move("Carol", 80, 0, null);
        host.run("Carol", "/tchunks claim team");
        host.run("Carol", "/tchunks load team");
        assertEquals(List.of(carol.getUUID() + " 1 0", team.id + " 5 0"), tickets());
        TeamService.disband(team.id);
        // The team's ticket is gone 40 ticks after disbanding, yet the team's single claim remains
        // in the ledger.
        host.tick(40);
        assertEquals(List.of(carol.getUUID() + " 1 0"), tickets());
        assertEquals(1, ChunksAPI.claims(UUID.fromString(team.id), true).size());
    }

    @Test
    void adminClaimsAlwaysLoadAndOfflineForceLoadingKeepsTickets() throws Exception {
        start("{\"offlineForceLoading\": true}", "Op");
        var bob = host.player("Bob").getUUID();
        host.run("Bob", "/tchunks claim");
        host.run("Bob", "/tchunks load");
        // Block x 160 lies in chunk 10.
        host.move("Op", 160, 0, null);
        host.run("Op", "/tchunks claim admin");
        host.run("Op", "/tchunks load");
        host.leave("Bob");
        host.leave("Op");
        // 7000 ticks is past the grace seen in the first test, yet both tickets remain.
        host.tick(7000);
        assertEquals(List.of(bob + " 0 0",
                new UUID(0, 0) + " 10 0"), tickets());
    }
}
