package com.chad.tensurachunks.server;

import static org.junit.jupiter.api.Assertions.*;

import com.chad.tensurachunks.Servers;
import com.chad.tensurachunks.api.ChunksAPI;
import com.chad.tensurachunks.model.ClaimLedger;
import com.chad.tensurachunks.model.ClaimsAction;
import com.chad.tensurateams.server.TeamService;
import java.util.UUID;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.Test;
import standin.Host;

class ClaimRulesTest {
    static final String OW = "minecraft:overworld";
    static Host host;

    static Host start(String settings, String... operators) throws Exception {
        return host = Servers.startWith(settings, operators);
    }

    static ClaimsAction act(String op, String dimension, int x, int z, int endX, int endZ, boolean team, String target) {
        return new ClaimsAction(op, dimension, x, z, endX, endZ, team, "", "", target, true);
    }

    static ClaimsAction act(String op, int x, int z, int endX, int endZ) {return act(op, OW, x, z, endX, endZ, false, "");}

    static void ok(String player, ClaimsAction action) {ClaimsService.handleAction(host.player(player), action);}

    static String refused(String player, ClaimsAction action) {
        return assertThrows(IllegalArgumentException.class, () -> ok(player, action)).getMessage();
    }

    static ClaimLedger.Owner owner(String player, boolean team) {
        var id = host.player(player).getUUID().toString();
        if (team) id = TeamService.ledger().groupOf(false, id).id;
        return ClaimsService.ledger().owners.get(ClaimLedger.ownerKey(id, team));
    }

    static String token(ServerPlayer player) {
        var click = player.messages.get(player.messages.size() - 1).getSiblings().get(0).getStyle().getClickEvent().getValue();
        return click.substring(click.lastIndexOf(' ') + 1);
    }

    @Test
    void claimLimitsWithOverridesAndExtraChunks() throws Exception {
        start("{\"personalClaimLimit\": 3, \"teamClaimLimit\": 4}", "Op");
        var bob = host.player("Bob").getUUID();
        ok("Bob", act("claim", 0, 0, 1, 0));
        ok("Bob", act("claim", 1, 0, 2, 0));
        assertEquals("Claim limit reached (3).", refused("Bob", act("claim", 2, 0, 3, 0)));
        ChunksAPI.setExtraClaimChunks(bob, false, 1);
        ok("Bob", act("claim", 2, 0, 3, 0));
        TeamService.create("Reds", bob);
        ok("Bob", act("claim", OW, 0, 1, 3, 1, true, ""));
        assertEquals("Claim limit reached (4).", refused("Bob", act("claim", OW, 4, 1, 4, 1, true, "")));
        host.run("Op", "/tchunks admin limits " + bob + " false 5 0");
        assertEquals(6, ClaimsService.claimLimit(owner("Bob", false)));
        host.run("Op", "/tchunks admin limits " + bob + " false 100000 0");
        assertEquals(100000, ClaimsService.claimLimit(owner("Bob", false)));
    }

    @Test
    void selectionSizeAndCoordinates() throws Exception {
        start("{\"maxSelection\": 8}");
        assertEquals("Select at most 8 chunks.", refused("Bob", act("claim", 0, 0, 2, 2)));
        assertEquals("Select at most 8 chunks.", refused("Bob", act("claim", 0, 0, 0, 8)));
        assertEquals("Invalid chunk coordinates.", refused("Bob", act("claim", 1_875_001, 0, 1_875_001, 0)));
        assertEquals("The selected chunk is outside the world border.", refused("Bob", act("claim", 1_874_999, 0, 1_874_999, 0)));
        assertEquals("That chunk is outside your claim range.", refused("Bob", act("claim", -1_874_999, 0, -1_874_999, 0)));
        assertEquals("Invalid map view.", refused("Bob", ClaimsAction.view(OW, 0, 0, 65)));
        ok("Bob", act("claim", 1, 3, 0, 0));
        assertEquals(8, ClaimsService.ledger().claims.size());
    }

    @Test
    void rangeAndDimension() throws Exception {
        start("{\"claimRangeChunks\": 2, \"disabledDimensions\": [\"minecraft:the_end\"]}", "Op");
        assertEquals("That chunk is outside your claim range.", refused("Bob", act("claim", 1, 0, 3, 0)));
        ok("Bob", act("claim", -2, 2, -2, 2));
        assertEquals("Move to that dimension to claim it.", refused("Bob", act("claim", "minecraft:the_nether", 0, 0, 0, 0, false, "")));
        assertEquals("That dimension is unavailable.", refused("Bob", act("claim", "minecraft:nowhere", 0, 0, 0, 0, false, "")));
        host.move("Bob", 0, 0, ResourceLocation.parse("minecraft:the_end"));
        assertEquals("Claims and loading are disabled in that dimension.", refused("Bob", act("claim", "minecraft:the_end", 0, 0, 0, 0, false, "")));
        assertEquals("That chunk is outside your claim range.", refused("Op", act("claim_normal", 9, 9, 9, 9)));
        host.run("Op", "/tchunks admin bypass");
        ok("Op", act("claim_normal", "minecraft:the_nether", 9, 9, 9, 9, false, ""));
    }

    @Test
    void overlapAndAdminNormalMixing() throws Exception {
        start("{}", "Op");
        ok("Bob", act("claim", 0, 0, 1, 0));
        String overlap = "Selection overlaps another owner's territory; release it explicitly before changing claim type.";
        assertEquals(overlap, refused("Carol", act("claim", 1, 0, 2, 0)));
        assertNull(ClaimsService.ledger().at(OW, 2, 0));
        assertEquals(overlap, refused("Op", act("claim_admin", 1, 0, 2, 0)));
        ok("Op", act("claim_admin", 2, 0, 2, 0));
        assertEquals(overlap, refused("Bob", act("claim", 2, 0, 2, 0)));
        assertEquals(overlap, refused("Op", act("claim_normal", 2, 0, 2, 0)));
        ok("Bob", act("claim", 0, 0, 0, 1));
        assertEquals(3, ClaimsService.ledger().count("player:" + host.player("Bob").getUUID(), false));
        assertEquals("Selection belongs to another owner.", refused("Carol", act("unclaim", 0, 0, 0, 0)));
        assertEquals("Selection belongs to another owner.", refused("Op", act("unclaim", 1, 0, 1, 0)));
        assertEquals("Operator permission is required to claim admin territory.", refused("Bob", act("unclaim", 2, 0, 2, 0)));
        assertEquals("Selection includes an unclaimed chunk.", refused("Bob", act("unclaim", 0, 0, 0, 2)));
        String mixed = "Manage admin and normal territory in separate selections.";
        assertEquals(mixed, refused("Bob", act("load", 1, 0, 2, 0)));
        host.run("Op", "/tchunks admin bypass");
        assertEquals(mixed, refused("Op", act("unclaim", 1, 0, 2, 0)));
        ok("Op", act("unclaim", 1, 0, 1, 0));
        assertEquals(3, ClaimsService.ledger().claims.size());
    }

    @Test
    void theOperatorPromptTokenIsTheNewestAndExpires() throws Exception {
        start("{}", "Op");
        var op = host.player("Op");
        String expired = "That claim choice has expired. Select the territory again.";
        ok("Op", act("claim", 0, 0, 0, 0));
        String first = token(op);
        assertNull(ClaimsService.ledger().at(OW, 0, 0));
        assertEquals(expired, assertThrows(IllegalArgumentException.class, () -> ClaimsService.chooseClaim(op, true, "wrong")).getMessage());
        ok("Op", act("claim", 0, 0, 0, 0));
        assertEquals(expired, assertThrows(IllegalArgumentException.class, () -> ClaimsService.chooseClaim(op, true, first)).getMessage());
        host.tick(1200);
        ClaimsService.chooseClaim(op, true, token(op));
        assertTrue(ClaimsService.ledger().at(OW, 0, 0).admin);
        ok("Op", act("claim", 1, 0, 1, 0));
        String used = token(op);
        host.tick(1201);
        assertEquals(expired, assertThrows(IllegalArgumentException.class, () -> ClaimsService.chooseClaim(op, false, used)).getMessage());
        ok("Op", act("claim", 1, 0, 1, 0));
        String again = token(op);
        ClaimsService.chooseClaim(op, false, again);
        assertEquals("player:" + op.getUUID(), ClaimsService.ledger().at(OW, 1, 0).owner);
        assertEquals(expired, assertThrows(IllegalArgumentException.class, () -> ClaimsService.chooseClaim(op, false, again)).getMessage());
        ok("Op", act("claim", 2, 0, 2, 0));
        String dropped = token(op);
        ok("Op", act("claim_normal", 3, 0, 3, 0));
        assertEquals(expired, assertThrows(IllegalArgumentException.class, () -> ClaimsService.chooseClaim(op, false, dropped)).getMessage());
        assertEquals("Operator permission is required to claim admin territory.",
                assertThrows(IllegalArgumentException.class, () -> ClaimsService.chooseClaim(host.player("Bob"), false, dropped)).getMessage());
    }

    @Test
    void managersAreTheOwnerTheTeamLeaderAKickRankAndABypassingOperator() throws Exception {
        start("{}", "Op");
        var team = TeamService.create("Reds", host.player("Dave").getUUID());
        TeamService.addMember(team.id, host.player("Erin").getUUID(), "officer");
        TeamService.addMember(team.id, host.player("Finn").getUUID(), "member");
        String denied = "Only the owner, team leader or a member with kick privileges may manage this territory.";
        ok("Dave", act("claim", OW, 0, 0, 0, 0, true, ""));
        ok("Erin", act("claim", OW, 1, 0, 1, 0, true, ""));
        assertEquals(denied, refused("Finn", act("claim", OW, 2, 0, 2, 0, true, "")));
        assertEquals(denied, refused("Finn", act("load", OW, 0, 0, 0, 0, true, "")));
        assertEquals(denied, refused("Finn", act("name", OW, 0, 0, 0, 0, true, "Mine")));
        ok("Erin", act("load", OW, 0, 0, 1, 0, true, ""));
        ok("Bob", act("claim", 0, 1, 0, 1));
        assertEquals("Selection belongs to another owner.", refused("Op", act("unload", 0, 1, 0, 1)));
        host.run("Op", "/tchunks admin bypass");
        ok("Op", act("load", 0, 1, 0, 1));
        ok("Op", act("unload", OW, 0, 0, 0, 0, true, ""));
        assertFalse(ClaimsService.ledger().at(OW, 0, 0).forced, "a bypassing operator without a team acts on a team's claim");
        ok("Op", act("unclaim", 0, 0, 0, 0));
        assertEquals(2, ClaimsService.ledger().claims.size());
    }

    @Test
    void nameAndColourValidation() throws Exception {
        start("{}");
        String name = "Use 1..64 ordinary characters.";
        for (String bad : new String[]{" ", "x".repeat(65), " " + "x".repeat(63) + " ", "a\u0007b", "a\u00A7cb"})
            assertEquals(name, refused("Bob", act("name", OW, 0, 0, 0, 0, false, bad)));
        ok("Bob", act("name", OW, 0, 0, 0, 0, false, "  Bob Land "));
        assertEquals("Bob Land", owner("Bob", false).name);
        assertEquals("Invalid territory color.", refused("Bob", act("color", OW, 0, 0, 0, 0, false, "FFFFFFFF")));
        for (String bad : new String[]{"12345G", "", "-1"})
            assertEquals("Use a six-digit hexadecimal color.", refused("Bob", act("color", OW, 0, 0, 0, 0, false, bad)));
        ok("Bob", act("color", OW, 0, 0, 0, 0, false, "#00ff80"));
        assertEquals(0x00FF80, owner("Bob", false).color);
    }

    @Test
    void newOwnersAreRefusedAtTheStorageCapacity() throws Exception {
        start("{}");
        ok("Bob", act("claim", 0, 0, 0, 0));
        var owners = ClaimsService.ledger().owners;
        while (owners.size() < ClaimLedger.MAX_OWNERS) {
            var id = UUID.randomUUID().toString();
            owners.put(ClaimLedger.ownerKey(id, false), new ClaimLedger.Owner(id, false, id));
        }
        String full = "The server's safe territory storage limit has been reached; ask an administrator to release unused territory.";
        assertEquals(full, refused("Carol", act("claim", 1, 0, 1, 0)));
        assertEquals(full, refused("Carol", act("name", OW, 0, 0, 0, 0, false, "Carol")));
        assertNull(ClaimsService.ledger().at(OW, 1, 0));
        ok("Bob", act("claim", 1, 0, 1, 0));
    }
}
