/*
 * Checks that legacy claim and team files, written as SNBT under the world folder before
 * Servers.start, become owners and claims in the ledger at startup. It then checks that the admin
 * migration command previews and applies a file added later. audit reads back the counts each run
 * writes to latest.json, so the startup run and the command run can be compared.
 */
package com.chad.tensurachunks.server;

import static org.junit.jupiter.api.Assertions.*;

import com.chad.tensurachunks.Servers;
import com.google.gson.JsonParser;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import org.junit.jupiter.api.Test;

class LegacyMigrationTest {
    static final String OW = "minecraft:overworld";

    static void snbt(Path world, String file, String text) throws Exception {
        Path path = world.resolve(file + ".snbt");
        Files.createDirectories(path.getParent());
        Files.writeString(path, text);
    }

    /**
     * Returns files, imported and conflicts of the last run, in that order, so one List.of can be
     * compared with it.
     */
    static List<Integer> audit(Path world) throws Exception {
        var json = JsonParser.parseString(Files.readString(world.resolve("tensura_chunks_migration/latest.json"))).getAsJsonObject();
        return List.of(json.get("files").getAsInt(), json.get("imported").getAsInt(), json.get("conflicts").getAsInt());
    }

    @Test
    void legacyFilesAreImportedAtStartAndByTheMigrationCommand() throws Exception {
        Path dir = Files.createTempDirectory("tchunks"), world = dir.resolve("world");
        UUID bob = UUID.nameUUIDFromBytes("OfflinePlayer:Bob".getBytes(StandardCharsets.UTF_8)), ally = UUID.randomUUID();
        String party = "11111111-1111-1111-1111-111111111111", rival = "ffffffff-ffff-ffff-ffff-ffffffffffff";
        // Bob's chunk with expiry_time 0 stays forced and the one with expiry_time 1 does not. The
        // force limit becomes 5 + 3 = 8, while the claim limit keeps 50 and the 5 extra apart.
        snbt(world, "ftbchunks/" + bob, "{chunks: {\"minecraft:overworld\": [{x: 1, z: 2, force_loaded: 1L, expiry_time: 0L}, "
                + "{x: 3, z: 4, force_loaded: 1L, expiry_time: 1L}], \"minecraft:the_nether\": [{x: 0, z: 0}]}, "
                + "max_claim_chunks: 50, extra_claim_chunks: 5, max_force_load_chunks: 5, extra_force_load_chunks: 3}");
        snbt(world, "ftbteams/player/" + bob, "{ranks: {\"" + ally + "\": \"ally\", \"" + UUID.randomUUID() + "\": \"member\"}, "
                + "properties: {\"ftbteams:display_name\": \"Bobland\", \"ftbteams:color\": \"#FF8000\", \"ftbchunks:block_edit_mode\": \"public\", "
                + "\"ftbchunks:block_interact_mode\": \"allies\", \"ftbchunks:allow_explosions\": 1b, \"ftbchunks:allow_pvp\": 1b}}");
        snbt(world, "ftbchunks/" + party, "{chunks: {\"minecraft:overworld\": [{x: 9, z: 9}]}}");
        snbt(world, "ftbteams/party/" + party, "{properties: {\"ftbteams:display_name\": \"Crew\"}}");
        // This file claims 1,2, which Bob already holds, so the whole file is held back: 7,7 stays
        // unclaimed and the file counts as one conflict.
        snbt(world, "ftbchunks/" + rival, "{chunks: {\"minecraft:overworld\": [{x: 7, z: 7}, {x: 1, z: 2}]}}");
        var host = Servers.start(dir, "Op");
        var ledger = ClaimsService.ledger();
        var owner = ledger.owners.get("player:" + bob);
        // Only the ally rank becomes trusted, and "#FF8000" is read as the integer 0xFF8000.
        assertEquals(List.of("Bobland", 0xFF8000, Set.of(ally.toString()), 50, 5, 8),
                List.of(owner.name, owner.color, owner.trusted, owner.claimLimit, owner.extraClaimChunks, owner.forceLimit));
        assertEquals(Map.of("build", true, "interact", false, "containers", false, "pvp", true),
                Map.of("build", owner.publicPermissions.get("build"), "interact", owner.publicPermissions.get("interact"),
                        "containers", owner.publicPermissions.get("containers"), "pvp", owner.memberPermissions.get("pvp")));
        assertTrue(owner.environmentPermissions.get("explosions"));
        assertEquals(List.of(true, false, false), List.of(ledger.at(OW, 1, 2).forced, ledger.at(OW, 3, 4).forced,
                ledger.at("minecraft:the_nether", 0, 0).forced));
        assertEquals("Crew", ledger.owners.get("team:" + party).name);
        assertEquals("team:" + party, ledger.at(OW, 9, 9).owner);
        assertNull(ledger.at(OW, 7, 7));
        // 3 files read; 4 chunks imported, Bob's three plus the team's 9,9; 1 conflict.
        assertEquals(List.of(3, 4, 1), audit(world));

        snbt(world, "ftbchunks/22222222-2222-2222-2222-222222222222", "{chunks: {\"minecraft:overworld\": [{x: 5, z: 5}]}}");
        var op = host.player("Op");
        host.run("Op", "/tchunks admin migration");
        // The preview counts only the new file's chunk as new, still reports the rival conflict,
        // and claims nothing.
        assertEquals("Migration preview: 4 files, 1 new claims, 1 conflicts.", op.messages.get(op.messages.size() - 1).getString());
        assertNull(ledger.at(OW, 5, 5));
        host.run("Op", "/tchunks admin migration apply");
        assertEquals("Imported 1 claims; preserved 1 conflicts.", op.messages.get(op.messages.size() - 1).getString());
        assertNotNull(ledger.at(OW, 5, 5));
        // latest.json describes the last run alone, not running totals.
        assertEquals(List.of(4, 1, 1), audit(world));
        // The conflicting file is not recorded as a source, and both later runs still count its
        // conflict.
        assertFalse(ledger.migrationSources.contains("ftbchunks/" + rival + ".snbt"));
    }
}
