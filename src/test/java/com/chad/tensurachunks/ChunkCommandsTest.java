/*
 * Runs every /tchunks command as a player would type it, through the host's command dispatcher,
 * and checks the claim ledger, forced-chunk tickets, chat replies and client snapshots. Each test
 * starts a new server with Alice as the only operator and collects Bob's snapshots in client.
 * Action results come back as the message of the newest snapshot, read by result(), while refusals
 * and info lines arrive as chat, read by said(). Ledger lookups go through ClaimsService.ledger(),
 * keyed by dimension id and chunk coordinates.
 */
package com.chad.tensurachunks;

import static org.junit.jupiter.api.Assertions.*;

import com.chad.tensurachunks.model.ClaimLedger;
import com.chad.tensurachunks.model.ClaimsSnapshot;
import com.chad.tensurachunks.network.ChunksNetwork;
import com.chad.tensurachunks.server.ClaimsService;
import com.chad.tensurateams.server.TeamService;

import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.common.world.chunk.ForcedChunkManager;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** Every /tchunks command typed by a player through the host's dispatcher; Alice is an operator, Bob is not. */
class ChunkCommandsTest {
    /**
     * Dimension ids as the ledger stores them, and as the chunk commands accept them in their
     * optional dimension argument.
     */
    static final String OVER = "minecraft:overworld", NETHER = "minecraft:the_nether";
    /**
     * A fixed UUID for an owner who never joins; it is the target of reassign and the file name of
     * the legacy claim file in the migration test.
     */
    static final UUID OTHER = UUID.fromString("11111111-2222-3333-4444-555555555555");
    Host host;
    ServerPlayer bob, alice;
    List<ClaimsSnapshot> client;

    /**
     * Servers.start stops any earlier server, so every test begins with an empty ledger and
     * freshly joined players.
     */
    @BeforeEach
    void start() throws Exception {
        host = Servers.start("Alice");
        bob = host.player("Bob");
        alice = host.player("Alice");
        // From here on, snapshots sent to Bob's client are appended to this list; Alice's are not,
        // unless a test rebinds it.
        client = Servers.client(bob);
    }

    /**
     * Newest chat line sent to the player, where refusals, info output and admin replies appear.
     */
    static String said(ServerPlayer player) {return player.messages.getLast().getString();}
    /**
     * Message of the newest snapshot, which carries the result of claim, load, trust and similar
     * actions.
     */
    String result() {return client.getLast().message();}
    /**
     * Returns null when the chunk is unclaimed, which is how unclaim and remove are checked.
     */
    static ClaimLedger.Claim claim(String dimension, int x, int z) {return ClaimsService.ledger().at(dimension, x, z);}
    static ClaimLedger.Owner owner(String key) {return ClaimsService.ledger().owners.get(key);}
    /**
     * Personal owners are keyed "player:<uuid>" and team owners "team:<id>", the same form the
     * owner field of each claim uses.
     */
    static String key(ServerPlayer player) {return "player:" + player.getUUID();}

    @Test
    void bareCommandOpensTheScreenWithAFreshSnapshot() {
        // A one-element array so the lambda can record the call.
        boolean[] opened = {false};
        ChunksNetwork.opener = () -> opened[0] = true;
        host.run("Bob", "/tchunks");
        // The opener is static, so it is set back to a no-op before asserting; later tests then
        // cannot trip this flag.
        ChunksNetwork.opener = () -> {};
        assertTrue(opened[0]);
        // The bare command also pushes a snapshot built for Bob, so its player field is his UUID.
        assertEquals(bob.getUUID().toString(), client.getLast().player());
    }

    @Test
    void playerClaimsLoadsReportsUnloadsAndUnclaimsTheChunkHeStandsIn() {
        // Block 40,-20 lies in chunk 2,-2 (40 >> 4 = 2 and -20 >> 4 = -2), which every later
        // lookup uses.
        host.move("Bob", 40, -20, null);
        host.run("Bob", "/tchunks claim");
        assertEquals("claim 1 chunk(s) in minecraft:overworld.", result());
        assertEquals(key(bob), claim(OVER, 2, -2).owner);
        // Typed without the leading slash, and the dispatcher still runs it.
        host.run("Bob", "tchunks load");
        assertTrue(claim(OVER, 2, -2).forced);
        var ticket = ForcedChunkManager.forced(host.server.overworld()).getFirst();
        // The forced-chunk ticket is keyed by chunk 2,-2 and owned by Bob's UUID, so loading is
        // tied to the player rather than to the claim's owner key.
        assertEquals("2,-2," + bob.getUUID(), ticket.chunkX() + "," + ticket.chunkZ() + "," + ticket.owner());
        host.run("Bob", "/tchunks info");
        // Default limits show here: 100 personal claims, 10 loaded, and 0/0 team territory because
        // Bob has no team yet.
        assertEquals("Personal territory: 1/100; loaded 1/10. Team territory: 0/0.", said(bob));
        host.run("Bob", "/tchunks unload");
        assertEquals("unload 1 chunk(s) in minecraft:overworld.", result());
        assertFalse(claim(OVER, 2, -2).forced);
        assertTrue(ForcedChunkManager.forced(host.server.overworld()).isEmpty());
        host.run("Bob", "/tchunks unclaim");
        assertEquals("unclaim 1 chunk(s) in minecraft:overworld.", result());
        assertNull(claim(OVER, 2, -2));
    }

    @Test
    void teamAndNormalVariantsClaimForTheRightOwner() {
        host.run("Bob", "/tchunks claim team");
        // Without a team the command refuses in chat and leaves chunk 0,0 unclaimed.
        assertEquals("Join or create a team first.", said(bob));
        assertNull(claim(OVER, 0, 0));
        String team = "team:" + TeamService.create("Knights", bob.getUUID()).id;
        host.run("Bob", "/tchunks claim team");
        host.move("Bob", 16, 0, null);
        // "normal team" and "team normal" both claim for the team, so the order of these tokens
        // does not matter; the result label becomes claim_normal.
        host.run("Bob", "/tchunks claim normal team");
        host.move("Bob", 32, 0, null);
        host.run("Bob", "/tchunks claim team normal");
        assertEquals("claim_normal 1 chunk(s) in minecraft:overworld.", result());
        assertEquals(List.of(team, team, team), List.of(claim(OVER, 0, 0).owner, claim(OVER, 1, 0).owner, claim(OVER, 2, 0).owner));
        host.run("Bob", "/tchunks load team");
        assertTrue(claim(OVER, 2, 0).forced);
        host.move("Bob", 48, 0, null);
        // "normal" on its own claims for Bob personally, giving chunk 3,0.
        host.run("Bob", "/tchunks claim normal");
        assertEquals(key(bob), claim(OVER, 3, 0).owner);
        host.run("Bob", "/tchunks info");
        // Membership raises the team limit to 500; Bob's loaded count is 0 because the only loaded
        // chunk, 2,0, belongs to the team.
        assertEquals("Personal territory: 1/100; loaded 0/10. Team territory: 3/500.", said(bob));
        // Back in chunk 2,0, since unload and unclaim act on the chunk the player stands in.
        host.move("Bob", 32, 0, null);
        host.run("Bob", "/tchunks unload team");
        assertFalse(claim(OVER, 2, 0).forced);
        host.run("Bob", "/tchunks unclaim team");
        assertNull(claim(OVER, 2, 0));
    }

    @Test
    void operatorsPlainClaimPromptsAndTheChosenTokenClaimsOnce() {
        client = Servers.client(alice);
        // For an operator a plain claim only prompts, because it is unclear whether personal or
        // admin territory is meant; nothing is claimed yet.
        host.run("Alice", "/tchunks claim");
        assertEquals("Choose Normal or Admin territory before claiming.", result());
        assertNull(claim(OVER, 0, 0));
        String normal = alice.messages.getLast().getSiblings().get(0).getStyle().getClickEvent().getValue();
        host.run("Alice", normal);
        assertEquals("claim_normal 1 chunk(s) in minecraft:overworld.", result());
        assertEquals(key(alice), claim(OVER, 0, 0).owner);
        // The chosen token is one-shot: a second run is refused as expired and claims nothing
        // more.
        host.run("Alice", normal);
        assertEquals("That claim choice has expired. Select the territory again.", said(alice));
        host.move("Alice", 16, 0, null);
        host.run("Alice", "/tchunks claim");
        host.run("Alice", alice.messages.getLast().getSiblings().get(2).getStyle().getClickEvent().getValue());
        assertEquals("claim_admin 1 chunk(s) in minecraft:overworld.", result());
        assertEquals(ClaimLedger.ADMIN_OWNER_KEY, claim(OVER, 1, 0).owner);
        host.move("Alice", 32, 0, null);
        // Naming admin explicitly skips the prompt for an operator.
        host.run("Alice", "/tchunks claim admin");
        assertTrue(ClaimsService.isAdmin(claim(OVER, 2, 0)));
        host.move("Bob", 48, 0, null);
        host.run("Bob", "/tchunks claim admin");
        // For a non-operator the admin branch does not parse at all, so the dispatcher's
        // unknown-command error comes back.
        assertTrue(said(bob).startsWith("Unknown or incomplete command"));
        assertNull(claim(OVER, 3, 0));
    }

    @Test
    void trustAndFullAccessListsChangeForPersonalAndTeamTerritory() {
        // Carol must be online, since both her name and her UUID string are used as targets below.
        String carol = host.player("Carol").getUUID().toString();
        String team = "team:" + TeamService.create("Knights", bob.getUUID()).id;
        host.run("Bob", "/tchunks personal trust Carol");
        assertEquals("Player trusted.", result());
        host.run("Bob", "/tchunks personal grant " + carol);
        host.run("Bob", "/tchunks team trust " + carol);
        host.run("Bob", "/tchunks team grant Carol");
        // The same commands under personal and team write to two separate owner records, and each
        // gets Carol in both lists.
        for (String owner : List.of(key(bob), team)) {
            assertEquals(Set.of(carol), owner(owner).trusted);
            assertEquals(Set.of(carol), owner(owner).fullAccess);
        }
        host.run("Bob", "/tchunks personal untrust Carol");
        host.run("Bob", "/tchunks personal revoke Carol");
        assertEquals("Full land access revoked; ordinary member/public rules now apply.", result());
        host.run("Bob", "/tchunks team untrust Carol");
        host.run("Bob", "/tchunks team revoke " + carol);
        // Set.copyOf lets the stored set compare equal whatever its type; the owner key is the
        // failure message.
        for (String owner : List.of(key(bob), team)) assertEquals(Set.of(), Set.copyOf(owner(owner).trusted), owner);
        assertEquals(Set.of(), Set.copyOf(owner(team).fullAccess));
        host.run("Bob", "/tchunks personal trust Nobody");
        // An offline name that is not a UUID cannot be resolved and is refused.
        assertEquals("Use an online player name or player UUID.", said(bob));
    }

    @Test
    void nameAndPermissionSetTheOwnersPolicy() {
        String team = "team:" + TeamService.create("Knights", bob.getUUID()).id;
        // The name argument takes the rest of the line, spaces and apostrophe included.
        host.run("Bob", "/tchunks personal name Bob's Keep");
        assertEquals("Territory renamed.", result());
        host.run("Bob", "/tchunks team name Red Knights");
        assertEquals(List.of("Bob's Keep", "Red Knights"), List.of(owner(key(bob)).name, owner(team).name));
        host.run("Bob", "/tchunks personal permission public build true");
        host.run("Bob", "/tchunks team permission environment fire true");
        assertTrue(owner(key(bob)).publicPermissions.get("build"));
        assertTrue(owner(team).environmentPermissions.get("fire"));
        // Only public, members and environment are valid scopes here, even though the atlas labels
        // the public scope "visitors".
        host.run("Bob", "/tchunks personal permission visitors build true");
        assertEquals("Choose public, members or environment.", said(bob));
    }

    @Test
    void chunkAccessCommandsActOnTheCurrentOrTheNamedChunk() {
        // This first claim is chunk 0,0 in the overworld; the move then goes to chunk 1,1 in the
        // nether (16 >> 4 = 1).
        host.run("Bob", "/tchunks claim");
        host.move("Bob", 16, 16, ResourceLocation.parse(NETHER));
        host.run("Bob", "/tchunks claim");
        // "chunk public true" stores every PLAYER_PERMISSIONS rule as true on the current chunk
        // only, as the next two asserts check.
        host.run("Bob", "/tchunks personal chunk public true");
        assertEquals(ClaimLedger.PLAYER_PERMISSIONS, claim(NETHER, 1, 1).publicPermissions.keySet());
        assertFalse(claim(NETHER, 1, 1).publicPermissions.containsValue(false));
        // Coordinates name a chunk; with no dimension given, the player's current dimension, the
        // nether, is used.
        host.run("Bob", "/tchunks personal chunk permission pvp false 1 1");
        assertFalse(claim(NETHER, 1, 1).publicPermissions.get("pvp"));
        host.run("Bob", "/tchunks personal chunk permission build true 0 0 minecraft:overworld");
        // A single-rule override stores just that key, so the map holds build alone.
        assertEquals(Map.of("build", true), claim(OVER, 0, 0).publicPermissions);
        host.run("Bob", "/tchunks personal chunk info 0 0 minecraft:overworld");
        // Info fills rules with no stored value with false, as containers=false after build=true
        // shows.
        assertTrue(said(bob).startsWith("Chunk 0,0 in minecraft:overworld public access: {build=true, containers=false"), said(bob));
        host.run("Bob", "/tchunks personal chunk info");
        assertTrue(said(bob).startsWith("Chunk 1,1 in minecraft:the_nether public access: {build=true"), said(bob));
        host.run("Bob", "/tchunks personal chunk reset");
        // Reset removes the per-chunk overrides, leaving an empty map, and the message says the
        // owner's other claims keep theirs.
        assertEquals("Updated public access for 1 selected chunk(s) in minecraft:the_nether; other claims unchanged.", result());
        assertEquals(Map.of(), claim(NETHER, 1, 1).publicPermissions);
        host.run("Bob", "/tchunks personal chunk reset 0 0 minecraft:overworld");
        assertEquals(Map.of(), claim(OVER, 0, 0).publicPermissions);
        // TeamService.create is called here for Bob's team before the team claim in the nether.
        TeamService.create("Knights", bob.getUUID());
        host.move("Bob", 32, 32, null);
        // Block 32,32 lies in chunk 2,2 of the nether, where Bob still stands.
        host.run("Bob", "/tchunks claim team");
        host.run("Bob", "/tchunks team chunk public true 2 2");
        assertTrue(claim(NETHER, 2, 2).publicPermissions.get("build"));
        host.run("Bob", "/tchunks team chunk info 2 2 minecraft:the_nether");
        assertTrue(said(bob).startsWith("Chunk 2,2 in minecraft:the_nether"), said(bob));
    }

    @Test
    void bypassIsAnOperatorToggleAndAdminCommandsAreHiddenFromOthers() {
        // Bob owns chunk 0,0; Alice's unclaim below only succeeds because bypass is on.
        host.run("Bob", "/tchunks claim");
        // The admin subtree is hidden from Bob, so the bypass flag stays off.
        host.run("Bob", "/tchunks admin bypass");
        assertTrue(said(bob).startsWith("Unknown or incomplete command"));
        assertFalse(ClaimsService.isBypassing(bob));
        host.run("Alice", "/tchunks admin bypass");
        assertEquals("Territory bypass: true", said(alice));
        host.run("Alice", "/tchunks unclaim");
        assertNull(claim(OVER, 0, 0));
        // A second run toggles bypass back off.
        host.run("Alice", "/tchunks admin bypass");
        assertEquals("Territory bypass: false", said(alice));
        assertFalse(ClaimsService.isBypassing(alice));
    }

    @Test
    void aConsoleGetsAFailureForAPlayerCommand() throws Exception {
        // No entity and permission level 4 make an operator console that is still not a player.
        var console = new CommandSourceStack(host.server, null, 4);
        // execute returns 0 and the source gets the dispatcher's player-required failure.
        assertEquals(0, host.dispatcher.execute("tchunks info", console));
        assertEquals("A player is required to run this command here", console.messages.getLast().getString());
    }

    @Test
    void adminLimitsReassignRemoveAndForgetMaintainOwners() {
        host.run("Bob", "/tchunks claim");
        // Arguments are owner UUID, team flag, claim limit 3 and force limit 1.
        host.run("Alice", "/tchunks admin limits " + bob.getUUID() + " false 3 1");
        assertEquals("Owner limits updated.", said(alice));
        assertEquals(List.of(3, 1), List.of(owner(key(bob)).claimLimit, owner(key(bob)).forceLimit));
        // Forget refuses while the owner still holds claims; remove must come first.
        host.run("Alice", "/tchunks admin forget " + bob.getUUID() + " false confirm");
        assertEquals("Release that owner's claims before forgetting its policies.", said(alice));
        // Every claim of Bob moves to OTHER, a personal owner, under the name "Old Keep", and
        // chunk loading is recalculated.
        host.run("Alice", "/tchunks admin reassign " + bob.getUUID() + " false " + OTHER + " false Old Keep");
        assertEquals("Reassigned territory ownership and recalculated chunk loading.", said(alice));
        assertEquals("player:" + OTHER, claim(OVER, 0, 0).owner);
        assertEquals("Old Keep", owner("player:" + OTHER).name);
        host.run("Alice", "/tchunks admin remove " + OTHER + " false confirm");
        // Remove releases claims but keeps OTHER's owner record, which forget then deletes.
        assertEquals("Removed that owner's territory; migration source records are preserved.", said(alice));
        assertNull(claim(OVER, 0, 0));
        host.run("Alice", "/tchunks admin forget " + OTHER + " false confirm");
        assertEquals("Forgot that empty owner's stored access policy and limits.", said(alice));
        assertNull(owner("player:" + OTHER));
        host.run("Alice", "/tchunks admin forget not-a-uuid false confirm");
        // A malformed UUID is rejected, and the error echoes the bad text.
        assertTrue(said(alice).contains("not-a-uuid"), said(alice));
    }

    @Test
    void reloadReadsTheConfigAndMigrationPreviewsBeforeItImports() throws Exception {
        // Path of the settings file the reload command reads, under the loader's config folder.
        var config = FMLPaths.CONFIGDIR.get().resolve("tensura_chunks/claims.json");
        Files.writeString(config, "{\"personalClaimLimit\": 7}");
        host.run("Alice", "/tchunks admin reload");
        assertEquals("Reloaded territory configuration.", said(alice));
        host.run("Bob", "/tchunks info");
        // The reloaded personal limit 7 replaces the default 100 in the info line.
        assertEquals("Personal territory: 0/7; loaded 0/10. Team territory: 0/0.", said(bob));
        // The settings in force outlive the server (a new run folder gets them written): back to the defaults.
        Files.writeString(config, "{}");
        host.run("Alice", "/tchunks admin reload");
        // Legacy claim files sit under the world's ftbchunks folder, one SNBT file per owner UUID.
        var legacy = Files.createDirectories(host.server.getWorldPath(LevelResource.ROOT).resolve("ftbchunks"));
        // One file holding one overworld chunk, 5,6, with the owner taken from the file name.
        Files.writeString(legacy.resolve(OTHER + ".snbt"), "{chunks:{\"minecraft:overworld\":[{x:5,z:6}]}}");
        host.run("Alice", "/tchunks admin migration");
        // The preview counts files, new claims and conflicts and writes nothing, so chunk 5,6 is
        // still free.
        assertEquals("Migration preview: 1 files, 1 new claims, 0 conflicts.", said(alice));
        assertNull(claim(OVER, 5, 6));
        // Apply imports the chunk for OTHER and keeps any conflicting existing claims.
        host.run("Alice", "/tchunks admin migration apply");
        assertEquals("Imported 1 claims; preserved 0 conflicts.", said(alice));
        assertEquals("player:" + OTHER, claim(OVER, 5, 6).owner);
    }
}
