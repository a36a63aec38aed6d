/*
 * Tests that the claim ledger and the settings file survive a restart of a server whose world
 * lives in a temporary directory. world builds a world with Bob's personal claim at chunk (0,0)
 * and an admin claim at chunk (2,0), applies a change to the live ledger, and calls
 * ClaimsService.changed so that the next Servers.start on the same directory reads that change.
 * One test compares the ledger across a restart, one checks that each corruption makes startup
 * fail and leaves no ledger, and one checks that settings are written on first start, read on
 * start and on reload, and that a refused settings file leaves the live settings as they were.
 */
package com.chad.tensurachunks.server;

import static org.junit.jupiter.api.Assertions.*;

import com.chad.tensurachunks.Servers;
import com.chad.tensurachunks.api.ChunksAPI;
import com.chad.tensurachunks.model.ClaimLedger;
import com.google.gson.Gson;
import com.google.gson.JsonParser;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import org.junit.jupiter.api.Test;

class ClaimsStorageTest {
    /**
     * Serialises the ledger with Gson and drops the revision field, since the revision grows on
     * each start and would make the two strings differ.
     */
    static String withoutRevision(ClaimLedger ledger) {
        var tree = new Gson().toJsonTree(ledger).getAsJsonObject();
        tree.remove("revision");
        return tree.toString();
    }

    /** A world with a personal claim of Bob's and an admin claim, saved with the given change to its ledger. */
    static Path world(Consumer<ClaimLedger> change) throws Exception {
        // A new directory on each call gives every corruption its own fresh world.
        Path dir = Files.createTempDirectory("tchunks");
        var host = Servers.start(dir, "Op");
        host.run("Bob", "/tchunks claim");
        // Block x 32 is chunk 2, apart from Bob's claim at (0,0), so the admin claim takes no
        // territory of Bob's.
        host.move("Op", 32, 0, null);
        host.run("Op", "/tchunks claim admin");
        change.accept(ClaimsService.ledger());
        // Called after the change so that the altered ledger is the one the next start in dir
        // reads.
        ClaimsService.changed(null, "");
        return dir;
    }

    @Test
    void theSavedLedgerIsReadBackOnTheNextStart() throws Exception {
        Path dir = world(ledger -> {});
        // world leaves its running host in Servers.host, and this test keeps using it.
        var host = Servers.host;
        var bob = host.player("Bob");
        host.run("Bob", "/tchunks load");
        host.run("Bob", "/tchunks personal name Bobland");
        host.run("Bob", "/tchunks personal permission environment fire true");
        host.run("Bob", "/tchunks personal trust " + host.player("Carol").getUUID());
        host.run("Bob", "/tchunks personal chunk permission build true");
        // Sets a claim limit of 40. With the 7 extra chunks set next, this gives the 47 checked
        // after the restart.
        host.run("Op", "/tchunks admin limits " + bob.getUUID() + " false 40 4");
        ChunksAPI.setExtraClaimChunks(bob.getUUID(), false, 7);
        String before = withoutRevision(ClaimsService.ledger());
        long revision = ClaimsService.ledger().revision;
        Servers.start(dir);
        assertEquals(before, withoutRevision(ClaimsService.ledger()));
        // The revision only increases across starts, so the comparison above has to leave it out.
        assertTrue(ClaimsService.ledger().revision > revision);
        assertEquals(47, ClaimsService.claimLimit(ClaimsService.ledger().owners.get("player:" + bob.getUUID())));
    }

    @Test
    void aCorruptLedgerRefusesToLoadWithTheModsMessage() throws Exception {
        // Each change breaks one rule the loader checks. Examples are a colour past 24 bits
        // (0x1000000 is 0xFFFFFF + 1), a name of 65 characters, a negative limit, a trusted entry
        // that is not a UUID, a missing member permission, a public permission on the admin owner,
        // a claim's x or admin flag that no longer matches, and Bob's owner stored again under a
        // team key.
        List<Consumer<ClaimLedger>> corruptions = List.of(
                ledger -> bob(ledger).color = 0x1000000,
                ledger -> bob(ledger).name = "x".repeat(65),
                ledger -> bob(ledger).claimLimit = -2,
                ledger -> bob(ledger).extraClaimChunks = -1,
                ledger -> bob(ledger).trusted.add("not-a-uuid"),
                ledger -> bob(ledger).memberPermissions.remove("pvp"),
                ledger -> ledger.owners.get(ClaimLedger.ADMIN_OWNER_KEY).publicPermissions.put("build", true),
                ledger -> ledger.claims.values().iterator().next().publicPermissions.put("fly", true),
                ledger -> ledger.claims.values().iterator().next().x = 9,
                ledger -> ledger.claims.values().iterator().next().admin = true,
                ledger -> ledger.owners.put(ClaimLedger.ownerKey(bob(ledger).id, true), bob(ledger)));
        for (var corruption : corruptions) {
            Path dir = world(corruption);
            Throwable refused = assertThrows(Exception.class, () -> Servers.start(dir));
            // Walks the cause chain to the mod's own message. If that message never appears,
            // refused becomes null and the next line throws, which fails the test.
            while (refused != null && !"Cannot read Tensura claims; preserve this world and restore a backup.".equals(refused.getMessage()))
                refused = refused.getCause();
            // The mod's exception must wrap the validation error as its cause.
            assertInstanceOf(IllegalArgumentException.class, refused.getCause());
            // After a refused load no ledger is available at all; ledger() throws instead of
            // returning an empty one.
            assertThrows(IllegalStateException.class, ClaimsService::ledger);
        }
    }

    static ClaimLedger.Owner bob(ClaimLedger ledger) {
        // Returns the first owner not flagged admin. In these worlds that is Bob's personal owner,
        // and orElseThrow fails if there is none.
        return ledger.owners.values().stream().filter(owner -> !owner.admin).findFirst().orElseThrow();
    }

    @Test
    void settingsAreWrittenOnFirstStartReadOnStartAndReloadedAndARefusedFileChangesNothing() throws Exception {
        Path dir = Files.createTempDirectory("tchunks"), file = dir.resolve("config/tensura_chunks/claims.json");
        var host = Servers.start(dir, "Op");
        // On first start the file matches a default ChunksConfig. Both sides are parsed as JSON,
        // so formatting and key order do not matter.
        assertEquals(JsonParser.parseString(new Gson().toJson(new ChunksConfig())), JsonParser.parseString(Files.readString(file)));
        // A file that sets only one key still loads, and every other setting takes its default.
        Files.writeString(file, "{\"personalClaimLimit\": 1}");
        host.run("Op", "/tchunks admin reload");
        var bob = host.player("Bob");
        host.run("Bob", "/tchunks claim");
        host.move("Bob", 16, 0, null);
        host.run("Bob", "/tchunks claim");
        assertEquals("Claim limit reached (1).", bob.messages.get(bob.messages.size() - 1).getString());
        var live = ChunksConfig.CURRENT;
        // A zero selection size and an empty file are both refused on reload, and the very same
        // settings object stays live.
        for (String refused : List.of("{\"maxSelection\": 0}", "")) {
            Files.writeString(file, refused);
            host.run("Op", "/tchunks admin reload");
            assertSame(live, ChunksConfig.CURRENT);
            host.tick(40);
        }
        Files.writeString(file, "{\"teamClaimLimit\": 7}");
        Servers.start(dir);
        // After the restart the file's team limit of 7 is read, and the personal limit falls back
        // to its default of 100.
        assertEquals(List.of(7, 100), List.of(ChunksConfig.CURRENT.teamClaimLimit, ChunksConfig.CURRENT.personalClaimLimit));
    }
}
