/*
 * Reads legacy per-owner claim files from the world's ftbchunks folder and adds their chunks to
 * the claim ledger, never replacing a chunk another owner already holds. Each file is parsed and
 * fully validated into a list of additions before anything is written, so a bad file is counted as
 * a conflict and left out whole while the rest continue. New owners get clamped limits and,
 * through importAccess, trusted allies, name, colour and permission flags from the legacy team
 * roster. A dry run does every check and builds the same report but writes neither the ledger nor
 * the audit file.
 */
package com.chad.tensurachunks.server;

import com.chad.tensurachunks.TensuraChunks;
import com.chad.tensurachunks.model.ClaimLedger;
import com.chad.tensurateams.migration.LegacySnbt;
import com.chad.tensurateams.model.TeamLedger;
import com.chad.tensurateams.server.TeamService;
import com.google.gson.GsonBuilder;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.storage.LevelResource;

/** Additively imports compatible old chunk claims without overwriting existing Tensura ownership. */
public final class LegacyClaimsMigration {
    /**
     * files counts every matching file seen, including ones skipped as already migrated; imported
     * counts added chunks; conflicts counts files left out.
     */
    public record Report(int files, int imported, int conflicts, List<String> notes) {}
    private LegacyClaimsMigration() {}

    public static Report importWorld(MinecraftServer server, ClaimLedger ledger, boolean dryRun) {
        Path world = server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize();
        Path dir = world.resolve("ftbchunks");
        List<String> notes = new ArrayList<>(); int files = 0, imported = 0, conflicts = 0;
        // With no legacy folder the report is empty and no audit is written, since files stays
        // zero.
        if (!Files.isDirectory(dir)) return new Report(0, 0, 0, List.of());
        if (Files.isSymbolicLink(dir)) throw new IllegalStateException("Legacy claims directory is linked; refusing migration.");
        // Complete validation happens before ledger state changes, and conflicts are source-local.
        try (var stream = Files.list(dir)) {
            // Names must be 36 hex or dash characters plus .snbt; sorting gives a stable
            // processing and note order.
            List<Path> all = stream.filter(p -> p.getFileName().toString().matches("[0-9a-fA-F-]{36}\\.snbt")).sorted().toList();
            // The limit applies to all matching files, including ones already migrated.
            if (all.size() > ClaimLedger.MAX_MIGRATIONS) throw new IllegalArgumentException("Too many legacy claim files.");
            for (Path file : all) {
                String name = file.getFileName().toString(), source = "ftbchunks/" + name; files++;
                // A source recorded by an earlier real run is skipped but still counted in files.
                if (ledger.migrationSources.contains(source)) continue;
                try {
                    // A name that passes the pattern but is not a valid UUID throws here and is
                    // counted as a conflict.
                    UUID id = UUID.fromString(name.substring(0, 36));
                    CompoundTag root = LegacySnbt.read(file, 4_000_000);
                    TeamLedger.Group team = TeamService.ledger().teams.get(id.toString());
                    // The id is treated as a team if the current team ledger knows it or a legacy
                    // party file exists for it.
                    boolean isTeam = team != null || Files.isRegularFile(world.resolve("ftbteams/party").resolve(id + ".snbt"));
                    ClaimLedger.Owner owner = ledger.owners.get(ClaimLedger.ownerKey(id.toString(), isTeam));
                    // An existing owner is reused as is; only a newly created owner gets limits
                    // and access metadata below.
                    boolean created = owner == null; if (created) owner = new ClaimLedger.Owner(id.toString(), isTeam, team != null ? team.name : id.toString());
                    List<ClaimLedger.Claim> additions = new ArrayList<>(); Set<String> localClaimKeys = new HashSet<>();
                    CompoundTag chunks = root.getCompound("chunks");
                    for (String dim : chunks.getAllKeys()) {
                        // ResourceLocation.parse throws on a malformed dimension id, rejecting the
                        // whole file.
                        ResourceLocation.parse(dim); if (dim.length() > 100) throw new IllegalArgumentException("Legacy dimension identifier exceeds 100 characters.");
                        // Non-empty dimension entries must be lists of compounds, since each
                        // element is read with getCompound.
                        if (!(chunks.get(dim) instanceof ListTag list) || list.getElementType() != 10 && !list.isEmpty()) throw new IllegalArgumentException("Invalid legacy dimension list.");
                        if (list.size() > ClaimLedger.MAX_CLAIMS) throw new IllegalArgumentException("Too many legacy chunks.");
                        // Coordinates beyond plus or minus 1,874,999 reject the file; a chunk
                        // stays force-loaded only if force_loaded is positive and expiry is zero
                        // or less (none) or still in the future.
                        for (int i = 0; i < list.size(); i++) { CompoundTag chunk = list.getCompound(i); if (!chunk.contains("x", 99) || !chunk.contains("z", 99)) throw new IllegalArgumentException("Missing chunk coordinates."); int x = chunk.getInt("x"), z = chunk.getInt("z"); if (Math.abs((long) x) > 1_874_999 || Math.abs((long) z) > 1_874_999) throw new IllegalArgumentException("Legacy coordinate outside world limits."); ClaimLedger.Claim claim = new ClaimLedger.Claim(dim, x, z, owner.key()); if (!localClaimKeys.add(claim.key())) throw new IllegalArgumentException("Duplicate legacy chunk."); long expiry = chunk.getLong("expiry_time"); claim.forced = chunk.getLong("force_loaded") > 0 && (expiry <= 0 || expiry > System.currentTimeMillis());
                            // A chunk held by another owner rejects the whole file; one already
                            // held by this owner is skipped rather than re-added.
                            ClaimLedger.Claim current = ledger.claims.get(claim.key()); if (current != null && !current.owner.equals(owner.key())) throw new IllegalArgumentException("Ownership conflict at " + claim.key()); if (current == null) additions.add(claim); }
                    }
                    // A missing limit becomes -1.
                    int claimLimit = root.contains("max_claim_chunks", 99) ? root.getInt("max_claim_chunks") : -1;
                    int forceLimit = root.contains("max_force_load_chunks", 99) ? root.getInt("max_force_load_chunks") : -1;
                    // claimLimit is clamped to -1..MAX_CLAIMS; forceLimit stays -1 if absent or
                    // negative, else base plus extra clamped to 0..10000, e.g. 25 plus 5 gives 30
                    // and 25 plus -40 gives 0.
                    if (created) { owner.claimLimit = Math.max(-1, Math.min(ClaimLedger.MAX_CLAIMS, claimLimit)); owner.extraClaimChunks = Math.max(0, Math.min(ClaimLedger.MAX_CLAIMS, root.getInt("extra_claim_chunks"))); owner.forceLimit = forceLimit < 0 ? -1 : (int) Math.min(10_000, Math.max(0, (long) forceLimit + root.getInt("extra_force_load_chunks"))); }
                    // Permission flags are copied only when this file actually adds chunks.
                    if (created) try { importAccess(world, owner, !additions.isEmpty()); } catch (Exception e) {
                        // Access and presentation are optional metadata; on failure the territory is still
                        // imported under a fresh owner with only the copied limits.
                        ClaimLedger.Owner safe = new ClaimLedger.Owner(id.toString(), isTeam, team != null ? team.name : id.toString());
                        safe.claimLimit = owner.claimLimit; safe.forceLimit = owner.forceLimit; safe.extraClaimChunks = owner.extraClaimChunks;
                        owner = safe; notes.add(source + " legacy access metadata unavailable; territory imports with private defaults: " + e.getMessage());
                    }
                    // Like every step above, any exception here lands in the per-file catch before
                    // the ledger is written.
                    ledger.capacity(additions.size(), created ? 1 : 0, created ? owner.trusted.size() : 0, 1);
                    // The hash of the raw file bytes goes into the notes so the audit ties each
                    // result to the exact input.
                    String digest = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(Files.readAllBytes(file)));
                    notes.add(source + " sha256=" + digest + " additiveClaims=" + additions.size() + " owner=" + owner.key());
                    // Recording the source only on real runs means a dry run can be repeated and a
                    // later real run still processes the file.
                    if (!dryRun) { ledger.owners.putIfAbsent(owner.key(), owner); for (ClaimLedger.Claim claim : additions) ledger.put(claim); ledger.migrationSources.add(source); ClaimsSavedData.get(server).setDirty(); }
                    imported += additions.size();
                } catch (Exception e) { conflicts++; notes.add(source + " PRESERVED, NOT IMPORTED: " + e.getMessage()); TensuraChunks.LOG.error("Legacy territory migration preserved {} without importing: {}", source, e.getMessage()); }
            }
        } catch (Exception e) { throw new IllegalStateException("Cannot inspect legacy claims; no legacy files were modified.", e); }
        // The note list is copied so the returned report cannot change afterwards.
        Report report = new Report(files, imported, conflicts, List.copyOf(notes));
        // Each real run with at least one file overwrites latest.json with the pretty-printed
        // report.
        if (!dryRun && files > 0) try { Path audit = world.resolve("tensura_chunks_migration"); Files.createDirectories(audit); String json = new GsonBuilder().setPrettyPrinting().create().toJson(report); Files.writeString(audit.resolve("latest.json"), json + "\n", StandardCharsets.UTF_8); TensuraChunks.LOG.info("Tensura claims migration: {} legacy files, {} additive claims, {} preserved conflicts", files, imported, conflicts); } catch (Exception e) { throw new IllegalStateException("Cannot write claim migration audit.", e); }
        return report;
    }

    /** Copies explicit, bounded legacy grants and presentation from the team roster onto the owner. */
    private static void importAccess(Path world, ClaimLedger.Owner owner, boolean hasChunks) throws Exception {
        // Linked team or roster folders reject the access import, which the caller turns into
        // private defaults.
        Path teams = world.resolve("ftbteams"); if (Files.isSymbolicLink(teams)) throw new IllegalArgumentException("Legacy team folder is linked.");
        Path rosterDir = teams.resolve(owner.team ? "party" : "player"); if (Files.isSymbolicLink(rosterDir)) throw new IllegalArgumentException("Legacy roster folder is linked.");
        // With no roster file the owner keeps its defaults.
        Path roster = rosterDir.resolve(owner.id + ".snbt"); if (!Files.exists(roster)) return;
        CompoundTag root = LegacySnbt.read(roster, 4_000_000), properties = root.getCompound("properties"), ranks = root.getCompound("ranks");
        // Every rank equal to ally, ignoring case, is trusted; a key that is not a UUID or a 257th
        // ally throws.
        for (String actor : ranks.getAllKeys()) if (ranks.getString(actor).equalsIgnoreCase("ally")) { UUID.fromString(actor); if (owner.trusted.size() >= 256) throw new IllegalArgumentException("Legacy allies exceed trust limit."); owner.trusted.add(actor); }
        // The name is taken only if non-blank, at most 64 chars, with no control characters and no
        // 0xa7 code point.
        String name = properties.getString("ftbteams:display_name"); if (!name.isBlank() && name.length() <= 64 && name.codePoints().noneMatch(cp -> Character.isISOControl(cp) || cp == 0xa7)) owner.name = name;
        // Only #RRGGBB is accepted, e.g. #FF8800 becomes 0xFF8800.
        String color = properties.getString("ftbteams:color"); if (color.matches("#[0-9A-Fa-f]{6}")) owner.color = Integer.parseInt(color.substring(1), 16);
        if (!hasChunks) return;
        // Only an explicit "public" legacy mode opens the matching permission to everyone.
        copyMode(properties, owner, "ftbchunks:block_edit_mode", "build");
        copyMode(properties, owner, "ftbchunks:block_interact_mode", "interact");
        // The legacy interact mode drives both the interact and containers permissions.
        copyMode(properties, owner, "ftbchunks:block_interact_mode", "containers");
        copyMode(properties, owner, "ftbchunks:entity_interact_mode", "entities");
        // Absent environment keys leave the owner's defaults in place.
        if (properties.contains("ftbchunks:allow_explosions")) owner.environmentPermissions.put("explosions", properties.getBoolean("ftbchunks:allow_explosions"));
        if (properties.contains("ftbchunks:allow_mob_griefing")) owner.environmentPermissions.put("mobGrief", properties.getBoolean("ftbchunks:allow_mob_griefing"));
        // PvP is set to the same value for public and members.
        if (properties.contains("ftbchunks:allow_pvp")) { boolean pvp = properties.getBoolean("ftbchunks:allow_pvp"); owner.publicPermissions.put("pvp", pvp); owner.memberPermissions.put("pvp", pvp); }
    }
    /**
     * A present key stores true only for "public", ignoring case; any other value stores false.
     */
    private static void copyMode(CompoundTag properties, ClaimLedger.Owner owner, String key, String perm) { if (properties.contains(key)) owner.publicPermissions.put(perm, properties.getString(key).equalsIgnoreCase("public")); }

}
