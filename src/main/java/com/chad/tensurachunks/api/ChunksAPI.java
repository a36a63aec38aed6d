/*
 * Gives other mods a static, server-side view of the claim system. It resolves the owner of a
 * block position, lists an owner's claims as snapshot views and checks whether an entity may
 * perform a named action. Claim, unclaim, bulk removal and reassignment requests are forwarded to
 * ClaimsService. The methods that read or write the ledger directly call ClaimsService.thread()
 * before touching it.
 */
package com.chad.tensurachunks.api;

import com.chad.tensurachunks.model.ClaimLedger;
import com.chad.tensurachunks.model.ClaimsSnapshot;
import com.chad.tensurachunks.server.ClaimsProtection;
import com.chad.tensurachunks.server.ClaimsService;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;

/** Narrow, semantic facade over Chunks internals for other mods. Must run on the server thread. */
public final class ChunksAPI {
  /** Resolved claim owner. */
  public record Owner(UUID id, boolean team, String name, boolean admin) {
    /**
     * The three-argument form always marks the owner as non-admin.
     */
    public Owner(UUID id, boolean team, String name) { this(id, team, name, false); }
  }
  /** Result of programmatic claim/unclaim. */
  public record MutationResult(boolean success, String message) {}

  /**
   * Not instantiable; every member is static.
   */
  private ChunksAPI() {}

  /**
   * Resolves the claim at the position, then its owner, and returns empty when no owner resolves.
   * The stored owner id is parsed with UUID.fromString, which throws IllegalArgumentException if
   * the string is not in UUID form.
   */
  public static Optional<Owner> owner(ServerLevel level, BlockPos position) {
    var claim = ClaimsService.at(level, position);
    var owner = ClaimsService.owner(claim);
    return owner == null ? Optional.empty() : Optional.of(new Owner(UUID.fromString(owner.id), owner.team, ClaimsService.displayName(owner), owner.admin));
  }
  /**
   * Player-owned chunks are filtered out, so they return empty exactly as unclaimed chunks do.
   */
  public static Optional<UUID> teamOwner(ServerLevel level, BlockPos position) {
    return owner(level, position).filter(Owner::team).map(Owner::id);
  }
  public static List<ClaimsSnapshot.ClaimView> claims(UUID owner, boolean team) {
    ClaimsService.thread();
    var uuid = owner.toString();
    // The admin bucket is keyed by ADMIN_OWNER_KEY only for a non-team owner whose UUID string
    // equals ADMIN_OWNER_ID. A team with that UUID still goes through ownerKey.
    var admin = !team && uuid.equals(ClaimLedger.ADMIN_OWNER_ID);
    var id = admin ? ClaimLedger.ADMIN_OWNER_KEY : ClaimLedger.ownerKey(uuid, team);
    // Each claim is re-resolved through ClaimsService.owner, so the view carries the resolved id,
    // name and color. The list comes from Stream.toList and cannot be modified.
    return ClaimsService.ledger().claimsOf(id).stream().map(claim -> {
      var resolved = ClaimsService.owner(claim);
      return new ClaimsSnapshot.ClaimView(claim.dimension, claim.x, claim.z, resolved.id, resolved.team,
        ClaimsService.displayName(resolved), resolved.color, claim.forced, ClaimsService.active(claim), false, claim.admin);
    }).toList();
  }
  public static boolean mayAct(Entity actor, ServerLevel level, BlockPos position, String action) {
    // The action string is passed to ClaimsProtection unchanged.
    return ClaimsProtection.allow(actor, level, position, action);
  }
  /** Claims one chunk for the requested player or team owner. */
  public static MutationResult claimFor(CommandSourceStack source, UUID owner, boolean team,
                                        ResourceLocation dimension, int x, int z, boolean dryRun) {
    // The trailing true selects claiming. When dryRun is true, it is forwarded so the service can
    // decide without applying.
    return ClaimsService.integrationMutation(source, owner, team, dimension, x, z, dryRun, true);
  }
  /** Removes one claim from the requested player or team owner. */
  public static MutationResult unclaimFor(CommandSourceStack source, UUID owner, boolean team,
                                          ResourceLocation dimension, int x, int z, boolean dryRun) {
    // Same entry point as claimFor, with false selecting removal.
    return ClaimsService.integrationMutation(source, owner, team, dimension, x, z, dryRun, false);
  }
  public static void setExtraClaimChunks(UUID owner, boolean team, int extraChunks) {
    ClaimsService.thread();
    // Accepts 0 through MAX_CLAIMS inclusive; for example, -1 throws before the ledger is touched.
    if (extraChunks < 0 || extraChunks > ClaimLedger.MAX_CLAIMS) throw new IllegalArgumentException("Invalid extra claim limit.");
    // The bonus replaces any previous value rather than adding to it.
    ClaimsService.ledger().owner(owner.toString(), team, ClaimsService.defaultOwnerName(owner, team)).extraClaimChunks = extraChunks;
    // A null first argument reports the change with no command source attached.
    ClaimsService.changed(null, "Integration claim bonus updated.");
  }
  public static int extraClaimChunks(UUID owner, boolean team) {
    ClaimsService.thread();
    // A plain map read, so it never creates an owner record; unknown owners report 0.
    var record = ClaimsService.ledger().owners.get(ClaimLedger.ownerKey(owner.toString(), team));
    return record == null ? 0 : record.extraClaimChunks;
  }
  public static void removeClaims(UUID owner, boolean team) { ClaimsService.removeClaims(owner, team); }
  public static void reassignOwner(UUID expectedOwner, boolean expectedTeam, UUID newOwner, boolean newTeam, String name) {
    ClaimsService.reassignOwner(expectedOwner, expectedTeam, newOwner, newTeam, name);
  }
}
