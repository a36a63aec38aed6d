/*
 * Sends every claim action to the server's request handler as a player and checks the snapshot
 * that player's client receives back. The single test starts one server with Alice as the operator
 * and records Bob's snapshots in got. It then steps through viewing, claiming, force loading,
 * permissions, trust, naming, colour and release in order, each step relying on the claims the
 * earlier ones left. Later it points got at Alice's client to check what another player and an
 * operator receive.
 */
package com.chad.tensurachunks.network;

import static org.junit.jupiter.api.Assertions.*;

import com.chad.tensurachunks.Servers;
import com.chad.tensurachunks.model.ClaimsAction;
import com.chad.tensurachunks.model.ClaimsSnapshot;
import java.util.List;
import java.util.Map;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import org.junit.jupiter.api.Test;
import standin.Host;

class ClaimsPayloadTest {
    static Host host;
    static List<ClaimsSnapshot> got;

    static ClaimsAction act(String op, int x, int z, int endX, String permission, String target, boolean value) {
        // The same z is used as both start and end row, so an action covers chunks x to endX on
        // one row, as a personal rather than team action.
        return new ClaimsAction(op, "minecraft:overworld", x, z, endX, z, false, "public", permission, target, value);
    }

    /** A request in a fresh limiter window; the snapshot the client holds afterwards. */
    static ClaimsSnapshot send(ServerPlayer player, ClaimsAction action) {
        // Twenty ticks start a new limiter window so earlier requests do not count against this
        // one; when no reply arrives, the last snapshot already held is returned.
        host.tick(20);
        NetworkRegistry.receiveOnServer(player, new ChunksNetwork.Request(action));
        return got.get(got.size() - 1);
    }

    static ClaimsSnapshot.ClaimView claim(ClaimsSnapshot state, int x, int z) {
        return state.claims().stream().filter(c -> c.x() == x && c.z() == z).findFirst().orElse(null);
    }

    @Test
    void everyActionRunsThroughTheRequestHandlerAndComesBackAsState() throws Exception {
        host = Servers.start("Alice");
        var alice = host.player("Alice");
        var bob = host.player("Bob");
        String a = alice.getUUID().toString();
        got = Servers.client(bob);
        var s = send(bob, ClaimsAction.view("minecraft:overworld", 5, 5, 3));
        assertEquals(List.of(5, 3, ""), List.of(s.centerX(), s.radius(), s.message()));
        send(bob, ClaimsAction.view("minecraft:overworld", 0, 0, 8));
        // Chunks 0,0 to 1,1 inclusive are the four chunks the message counts.
        assertEquals("claim 4 chunk(s) in minecraft:overworld.", send(bob, new ClaimsAction("claim", "minecraft:overworld", 0, 0, 1, 1, false, "", "", "", true)).message());
        assertEquals(5, send(bob, act("claim_normal", 2, 0, 2, "", "", true)).claims().size());
        // Loading chunks 0..1 on row 0 and then unloading chunk 1 leaves chunk 0,0 forced and
        // active and chunk 1,0 neither.
        send(bob, act("load", 0, 0, 1, "", "", true));
        s = send(bob, act("unload", 1, 0, 1, "", "", true));
        assertEquals(List.of(true, true, false, false), List.of(claim(s, 0, 0).forced(), claim(s, 0, 0).active(), claim(s, 1, 0).forced(), claim(s, 1, 0).active()));
        s = send(bob, act("permission", 0, 0, 0, "build", "", true));
        assertTrue(s.owners().get(0).publicPermissions().get("build"));
        send(bob, act("chunk_public", 0, 0, 0, "", "", false));
        s = send(bob, act("chunk_permission", 1, 0, 1, "pvp", "", true));
        assertEquals(List.of(7, Map.of("pvp", true)), List.of(claim(s, 0, 0).publicPermissions().size(), claim(s, 1, 0).publicPermissions()));
        assertEquals(Map.of(), claim(send(bob, act("chunk_reset", 0, 0, 0, "", "", false)), 0, 0).publicPermissions());
        // Trust takes a player name, but the snapshot lists UUID strings, so untrust is sent
        // Alice's UUID.
        assertEquals(List.of(a), send(bob, act("trust", 0, 0, 0, "", "Alice", true)).owners().get(0).trusted());
        assertEquals(List.of(), send(bob, act("untrust", 0, 0, 0, "", a, false)).owners().get(0).trusted());
        assertEquals(List.of(a), send(bob, act("grant", 0, 0, 0, "", "Alice", true)).owners().get(0).fullAccess());
        assertEquals(List.of(), send(bob, act("revoke", 0, 0, 0, "", "Alice", true)).owners().get(0).fullAccess());
        assertEquals("Bob Land", send(bob, act("name", 0, 0, 0, "", "Bob Land", true)).owners().get(0).name());
        // The colour is set through chunk 0,0 yet read from chunk 2,0, so it applies to the
        // owner's claims as a whole.
        assertEquals(0xFF8000, claim(send(bob, act("color", 0, 0, 0, "", "#FF8000", true)), 2, 0).color());
        assertNull(claim(send(bob, act("unclaim", 2, 0, 2, "", "", true)), 2, 0));
        // A refused action's message comes back in the snapshot; an unchanged one without a message is not resent.
        assertEquals("That chunk is outside your claim range.", send(bob, act("claim", 40, 0, 40, "", "", true)).message());
        send(bob, ClaimsAction.view("minecraft:overworld", 0, 0, 8));
        int before = got.size();
        // A second identical view, with nothing changed and no message, brings no new snapshot.
        send(bob, ClaimsAction.view("minecraft:overworld", 0, 0, 8));
        assertEquals(before, got.size());
        // Eight requests a window pass the limiter; the ninth gets no reply.
        host.tick(20);
        // Each refused claim carries a message, so each of the first eight requests gets its own
        // reply.
        for (int i = 0; i < 9; i++) NetworkRegistry.receiveOnServer(bob, new ChunksNetwork.Request(act("claim", 40, 0, 40, "", "", true)));
        assertEquals(before + 8, got.size());

        // Others get the new snapshot without the message; an operator is prompted and chooses.
        got = Servers.client(alice);
        s = send(bob, act("claim", 3, 3, 3, "", "", true));
        assertEquals("", s.message());
        assertNotNull(claim(s, 3, 3));
        assertEquals("Choose Normal or Admin territory before claiming.", send(alice, act("claim", 5, 5, 5, "", "", true)).message());
        var prompt = alice.messages.get(alice.messages.size() - 1).getSiblings();
        // The prompt's third sibling carries the click command that picks the territory type;
        // running it as Alice claims chunk 5,5 as admin.
        host.run("Alice", prompt.get(2).getStyle().getClickEvent().getValue());
        assertTrue(claim(got.get(got.size() - 1), 5, 5).admin());
        s = send(alice, act("claim_admin", 6, 5, 6, "", "", true));
        assertEquals("claim_admin 1 chunk(s) in minecraft:overworld.", s.message());
        assertTrue(claim(s, 6, 5).admin());
    }
}
