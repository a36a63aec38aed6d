/*
 * Keeps the server-side state of chunk claims: a saved ClaimLedger, plus transient per-player maps
 * for map views, operator bypass toggles and pending admin-or-normal choices, and the set of
 * chunk-loading tickets this service currently holds. The listeners registered in init start the
 * service once teams are ready and clear it when the server stops. While the server runs, they
 * reconcile tickets every 20 ticks and on each login, and push map updates every 40 ticks. Player
 * commands, client actions and integrations go through handleAction and the setter methods, which
 * check the thread, permissions, selection size and ledger capacity before they change anything.
 * After a change they call changed, which bumps the revision, marks the saved data dirty,
 * reconciles tickets, writes an audit line and notifies every online player.
 */
package com.chad.tensurachunks.server;

import com.chad.tensurachunks.TensuraChunks;
import com.chad.tensurachunks.api.ChunksAPI;
import com.chad.tensurachunks.api.ClaimsReadyEvent;
import com.chad.tensurachunks.model.ClaimLedger;
import com.chad.tensurachunks.model.ClaimsAction;
import com.chad.tensurachunks.model.ClaimsSnapshot;
import com.chad.tensurachunks.network.ChunksNetwork;
import com.chad.tensurateams.api.TeamDeletedEvent;
import com.chad.tensurateams.api.TeamsReadyEvent;
import com.chad.tensurateams.model.TeamLedger;
import com.chad.tensurateams.server.TeamService;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.common.world.chunk.RegisterTicketControllersEvent;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Every member is static, so the state below is shared by all callers and is valid only between
 * started and stopped.
 */
public final class ClaimsService {
    /**
     * A player's remembered map window: dimension id, centre chunk and radius in chunks. For the
     * "view" action the radius is carried in the action's endX field.
     */
    private record View(String dimension, int x, int z, int radius) {}
    /**
     * An operator's claim that waits for a normal-or-admin choice. The token must match the one in
     * the clicked command, and expires is an absolute server tick count.
     */
    private record PendingClaim(ClaimsAction action, String token, int expires) {}

    /**
     * Non-null only between started and stopped; many methods below use this field without a null
     * check and must run only while claims are ready.
     */
    private static MinecraftServer server;
    /**
     * Set from the saved data in started and cleared in stopped; ledger() is the checked public
     * way to read it.
     */
    private static ClaimLedger ledger;
    /**
     * Keyed by player UUID; logout removes the entry, and snapshot creates a default one on first
     * use.
     */
    private static final Map<UUID, View> views = new HashMap<>();
    /**
     * Holds UUIDs of operators who switched bypass on; isBypassing also rechecks permission level
     * 2, so a player who loses operator status stops bypassing even if their UUID stays here.
     */
    private static final Set<UUID> bypass = new HashSet<>();
    /**
     * Maps an owner key to the overworld game time when that owner was last seen online, used for
     * the offline grace period. It is not saved, so a restart forgets it.
     */
    private static final Map<String, Long> lastOnline = new HashMap<>();
    /**
     * Claim keys for which this service has issued a forced-chunk ticket; reconcile and release
     * consult it so a ticket is added or removed only once.
     */
    private static final Set<String> activeTickets = new HashSet<>();
    /**
     * Holds at most one pending choice per player; a new prompt replaces the old one, so links
     * from an earlier prompt fail the token check.
     */
    private static final Map<UUID, PendingClaim> pendingClaims = new HashMap<>();

    // Saved tickets are dropped on load; reconcile() re-creates the ones that are still allowed.
    public static final TicketController TICKETS =
            new TicketController(TensuraChunks.id("claims"), (level, helper) -> {for (var ticket : List.copyOf(helper.getEntityTickets().keySet())) helper.removeAllTickets(ticket); for (var ticket : List.copyOf(helper.getBlockTickets().keySet())) helper.removeAllTickets(ticket);});

    private ClaimsService() {}

    /**
     * Must run once at mod construction: the ticket controller goes on the mod bus, and the
     * lifecycle, tick and login listeners go on the game event bus.
     */
    public static void init(IEventBus modBus) {
        modBus.addListener((RegisterTicketControllersEvent event) -> event.register(TICKETS));
        NeoForge.EVENT_BUS.addListener(ClaimsService::started);
        NeoForge.EVENT_BUS.addListener(ClaimsService::stopped);
        NeoForge.EVENT_BUS.addListener(ClaimsService::tick);
        NeoForge.EVENT_BUS.addListener(ClaimsService::login);
        NeoForge.EVENT_BUS.addListener(ClaimsService::logout);
        // On team deletion, releases the tickets of the team's claims but leaves the claims in the
        // ledger. changed is called with no initiator, so there is no audit line and every player
        // gets an empty status message.
        NeoForge.EVENT_BUS.addListener((TeamDeletedEvent event) -> {
            if (server == null) return;
            // The team's owner key is built as "team:" plus the team id, and each claim returned
            // by claimsOf is checked against that key again before its ticket is released.
            for (var claim : ledger.claimsOf("team:" + event.team())) if (claim.owner.equals("team:" + event.team())) release(claim);
            changed(null, "Disbanded team loading suspended; claims preserved for admin recovery.");
        });
    }

    /**
     * Runs on TeamsReadyEvent, so the team ledger is readable when reconcile and the migration
     * look up teams. Config is loaded before anything reads ChunksConfig.CURRENT.
     */
    private static void started(TeamsReadyEvent event) {
        server = event.server();
        ChunksConfig.load();
        ledger = ClaimsSavedData.get(server).ledger();
        // Raises the loaded revision by one on every start.
        ledger.revision++;
        // The maps are static and can outlive a server session in the same process, so they are
        // cleared here as well as in stopped.
        views.clear();
        bypass.clear();
        lastOnline.clear();
        activeTickets.clear();
        pendingClaims.clear();
        // The migration runs before reconcile, so forced claims it imports get tickets in the same
        // pass.
        LegacyClaimsMigration.importWorld(server, ledger, false);
        reconcile();
        // Posted last, so listeners of ClaimsReadyEvent see a loaded ledger and tickets already in
        // place.
        NeoForge.EVENT_BUS.post(new ClaimsReadyEvent(server));
    }

    /**
     * After this, ledger() throws, thread() throws, and tick, login and reconcile return early.
     */
    private static void stopped(ServerStoppedEvent event) {
        server = null;
        ledger = null;
        views.clear();
        bypass.clear();
        lastOnline.clear();
        activeTickets.clear();
        pendingClaims.clear();
    }

    /**
     * Reconciling here lets an owner's forced chunks load as soon as the owner joins, instead of
     * waiting up to 20 ticks for the periodic pass.
     */
    private static void login(PlayerEvent.PlayerLoggedInEvent event) {
        if (server == null || !(event.getEntity() instanceof ServerPlayer player)) return;
        reconcile();
        // Sends the player an update with an empty status message, as the periodic push in tick
        // does.
        ChunksNetwork.send(player, "");
    }

    /**
     * Has no readiness check, since removing missing keys does nothing. Tickets are left alone;
     * the next reconcile decides through the offline grace rules.
     */
    private static void logout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        views.remove(player.getUUID());
        bypass.remove(player.getUUID());
        pendingClaims.remove(player.getUUID());
    }

    /**
     * Ignores ticks from any server other than the active one. Tick 40, for example, both
     * reconciles (40 % 20 == 0) and pushes updates (40 % 40 == 0); tick 20 only reconciles.
     */
    private static void tick(ServerTickEvent.Post event) {
        if (server == null || event.getServer() != server) return;
        if (server.getTickCount() % 20 == 0) reconcile();
        if (server.getTickCount() % 40 == 0) {
            for (var player : server.getPlayerList().getPlayers()) ChunksNetwork.send(player, "");
        }
    }

    public static MinecraftServer server() {return server;}

    /**
     * Public code should read the ledger through this method, which throws before start and after
     * stop; internal code uses the field directly.
     */
    public static ClaimLedger ledger() {
        if (ledger == null) throw new IllegalStateException("Claims are not ready.");
        return ledger;
    }

    /**
     * Guards every mutating entry point: it throws when the service is not running or when the
     * caller is not on the server thread.
     */
    public static void thread() {
        if (server == null || !server.isSameThread()) throw new IllegalStateException("Use the active server thread.");
    }

    /**
     * Also rejects a player object that belongs to a different server instance than the active
     * one.
     */
    private static void thread(ServerPlayer player) {
        thread();
        if (player.server != server) throw new IllegalArgumentException("Wrong server.");
    }

    /**
     * Also serves as a validator: callers often discard the result and rely only on the exception
     * for an unknown or unloaded dimension.
     */
    public static ServerLevel level(ResourceLocation dimension) {
        var level = server.getLevel(ResourceKey.create(Registries.DIMENSION, dimension));
        if (level == null) throw new IllegalArgumentException("That dimension is unavailable.");
        return level;
    }

    /**
     * For teams, reads the name from the team ledger and falls back to the raw id. For players, it
     * tries the online profile, then the profile cache, then the UUID string.
     */
    public static String defaultOwnerName(UUID id, boolean team) {
        if (team) {
            var group = TeamService.ledger().teams.get(id.toString());
            return group == null ? id.toString() : group.name;
        }
        var player = server.getPlayerList().getPlayer(id);
        return player != null ? player.getGameProfile().getName() :
                server.getProfileCache().get(id).map(GameProfile::getName).orElse(id.toString());
    }

    /**
     * An owner whose stored name still equals its id has never been renamed, so its name is
     * resolved live. UUID.fromString throws if such an id is not a UUID.
     */
    public static String displayName(ClaimLedger.Owner owner) {
        return owner.admin ? ClaimLedger.ADMIN_OWNER_NAME :
                owner.name.equals(owner.id) ? defaultOwnerName(UUID.fromString(owner.id), owner.team) : owner.name;
    }

    /**
     * Goes through ClaimLedger.owner with the player's UUID and profile name, unlike preview,
     * which builds a detached Owner.
     */
    public static ClaimLedger.Owner personal(ServerPlayer player) {
        return ledger().owner(player.getUUID().toString(), false, player.getGameProfile().getName());
    }

    /**
     * The team path throws unless the player belongs to a team, and it uses the team's id and name
     * for the owner.
     */
    public static ClaimLedger.Owner own(ServerPlayer player, boolean team) {
        if (!team) return personal(player);
        var group = TeamService.ledger().groupOf(false, player.getUUID().toString());
        if (group == null) throw new IllegalArgumentException("Join or create a team first.");
        return ledger().owner(group.id, true, group.name);
    }

    /**
     * Returns the stored owner, or a new Owner that is not put into the ledger. Read-only callers
     * such as snapshot and chunkInfo therefore leave the ledger unchanged, and mutating callers
     * call persist before writing.
     */
    private static ClaimLedger.Owner preview(ServerPlayer player, boolean team) {
        String id = player.getUUID().toString();
        String name = player.getGameProfile().getName();
        if (team) {
            var group = TeamService.ledger().groupOf(false, id);
            if (group == null) throw new IllegalArgumentException("Join or create a team first.");
            id = group.id;
            name = group.name;
        }
        var owner = ledger().owners.get(ClaimLedger.ownerKey(id, team));
        return owner != null ? owner : new ClaimLedger.Owner(id, team, name);
    }

    /**
     * Same pattern as preview for the single admin owner key; a detached admin owner is made when
     * none is stored.
     */
    private static ClaimLedger.Owner adminPreview() {
        var owner = ledger().owners.get(ClaimLedger.ADMIN_OWNER_KEY);
        return owner != null ? owner : ClaimLedger.newAdminOwner();
    }

    /**
     * Owners already stored return at once. Otherwise capacity is called for one more owner before
     * the owner is put into the map.
     */
    private static void persist(ClaimLedger.Owner owner) {
        if (ledger.owners.containsKey(owner.key())) return;
        ledger.capacity(0, 1, 0, 0);
        ledger.owners.put(owner.key(), owner);
    }

    /**
     * The admin owner has no members. A personal owner matches its own UUID; after that come the
     * trusted list and, for team owners, the team's member map.
     */
    public static boolean member(ClaimLedger.Owner owner, UUID player) {
        if (owner == null || owner.admin || player == null) return false;
        if (owner.id.equals(player.toString()) && !owner.team) return true;
        if (owner.trusted.contains(player.toString())) return true;
        var team = owner.team ? TeamService.ledger().teams.get(owner.id) : null;
        return team != null && team.members.containsKey(player.toString());
    }

    /**
     * Admin territory can be managed only by operators. A bypassing operator manages everything
     * else, a personal owner only itself, and a team owner its leader or any member allowed to
     * kick.
     */
    public static boolean manages(ServerPlayer player, ClaimLedger.Owner owner) {
        if (player == null || owner == null) return false;
        if (owner.admin) return isAdminPlayer(player);
        if (isBypassing(player)) return true;
        if (!owner.team) return owner.id.equals(player.getUUID().toString());
        var team = TeamService.ledger().teams.get(owner.id);
        return team != null && (TeamLedger.leader(team, player.getUUID().toString()) ||
                TeamLedger.mayKick(team, player.getUUID().toString()));
    }

    public static boolean isAdminPlayer(ServerPlayer player) {
        return player != null && player.hasPermissions(2);
    }

    /**
     * Any of three markers makes a claim admin: the claim's own flag, an owner key equal to the
     * admin key, or an owner record flagged admin. The owner lookup may return null, and the owner
     * != null test covers that.
     */
    public static boolean isAdmin(ClaimLedger.Claim claim) {
        if (claim == null) return false;
        var owner = owner(claim);
        return claim.admin || ClaimLedger.ADMIN_OWNER_KEY.equals(claim.owner) || owner != null && owner.admin;
    }
    /**
     * at returns null for an unclaimed position, and isAdmin returns false for null.
     */
    public static boolean isAdminClaim(ServerLevel level, BlockPos position) {return isAdmin(at(level, position));}

    /**
     * Both conditions must hold at the time of the call: the toggle is set, and the player still
     * has permission level 2.
     */
    public static boolean isBypassing(ServerPlayer player) {
        return player != null && player.hasPermissions(2) && bypass.contains(player.getUUID());
    }

    /**
     * remove returns true when bypass was on, so enabled becomes false and the entry stays
     * removed. When remove returns false, the UUID is added and enabled is true.
     */
    public static boolean toggleBypass(ServerPlayer player) {
        thread(player);
        if (!player.hasPermissions(2)) throw new IllegalArgumentException("Operator permission is required.");
        boolean enabled = !bypass.remove(player.getUUID());
        if (enabled) bypass.add(player.getUUID());
        audit(player, "bypass " + enabled);
        return enabled;
    }

    /**
     * A negative per-owner limit means the config base applies. Extra chunks are added as a long
     * and capped at MAX_CLAIMS, so the sum cannot overflow int. Example: base 100, claimLimit -1
     * and extra 50 give 150; claimLimit 5 with extra 50 gives 55.
     */
    public static int claimLimit(ClaimLedger.Owner owner) {
        if (owner.admin) return ClaimLedger.MAX_CLAIMS;
        int base = owner.team ? ChunksConfig.CURRENT.teamClaimLimit : ChunksConfig.CURRENT.personalClaimLimit;
        return (int) Math.min(ClaimLedger.MAX_CLAIMS, (long) (owner.claimLimit < 0 ? base : owner.claimLimit) + owner.extraClaimChunks);
    }

    /**
     * Works like claimLimit but has no extra chunks; a negative per-owner value falls back to the
     * team or personal config limit.
     */
    public static int forceLimit(ClaimLedger.Owner owner) {
        if (owner.admin) return 10000;
        int base = owner.team ? ChunksConfig.CURRENT.teamForceLoadLimit : ChunksConfig.CURRENT.personalForceLoadLimit;
        return owner.forceLimit < 0 ? base : owner.forceLimit;
    }

    /**
     * Converts block coordinates to chunk coordinates with an arithmetic shift, so block -1 maps
     * to chunk -1 and block 17 to chunk 1. Returns null when the service is not running.
     */
    public static ClaimLedger.Claim at(ServerLevel level, BlockPos position) {
        return ledger == null ? null : ledger.at(level.dimension().location().toString(), position.getX() >> 4, position.getZ() >> 4);
    }

    /**
     * Looks up the owner by the claim's owner key; returns null for a null claim, when the service
     * is not running, or when no owner record exists.
     */
    public static ClaimLedger.Owner owner(ClaimLedger.Claim claim) {
        return claim == null || ledger == null ? null : ledger.owners.get(claim.owner);
    }

    /**
     * Multiplies in long so large chunk indexes cannot overflow, checks the magnitude before
     * casting back to int, then requires both the chunk's first block and the block 15 further on
     * each axis to lie inside the world border. Example: chunk x=2 covers blocks 32 to 47.
     */
    private static void coordinates(ResourceLocation dimension, int x, int z) {
        var level = level(dimension);
        long minX = (long) x * 16, minZ = (long) z * 16;
        if (Math.abs(minX) > 29_999_984L || Math.abs(minZ) > 29_999_984L ||
                !level.getWorldBorder().isWithinBounds(new BlockPos((int) minX, level.getMinBuildHeight(), (int) minZ)) ||
                !level.getWorldBorder().isWithinBounds(new BlockPos((int) minX + 15, level.getMinBuildHeight(), (int) minZ + 15)))
            throw new IllegalArgumentException("The selected chunk is outside the world border.");
    }

    /**
     * Bypassing operators skip both checks. Otherwise the player must be in the same dimension,
     * and each axis is checked on its own. Example: with range 3 and the player in chunk 0,0,
     * chunk 3,-3 passes and chunk 4,0 fails.
     */
    private static void range(ServerPlayer player, ResourceLocation dimension, int x, int z) {
        if (isBypassing(player)) return;
        if (!player.level().dimension().location().equals(dimension))
            throw new IllegalArgumentException("Move to that dimension to claim it.");
        var here = player.chunkPosition();
        if (Math.abs((long) x - here.x) > ChunksConfig.CURRENT.claimRangeChunks ||
                Math.abs((long) z - here.z) > ChunksConfig.CURRENT.claimRangeChunks)
            throw new IllegalArgumentException("That chunk is outside your claim range.");
    }

    /**
     * Picks the message from the owner's admin flag, so operators and owners see different
     * reasons.
     */
    private static void requireManager(ServerPlayer player, ClaimLedger.Owner owner) {
        if (manages(player, owner)) return;
        throw new IllegalArgumentException(owner != null && owner.admin ?
                "Operator permission is required to manage admin territory." :
                "Only the owner, team leader or a member with kick privileges may manage this territory.");
    }

    private static void requireOperator(ServerPlayer player) {
        if (!isAdminPlayer(player))
            throw new IllegalArgumentException("Operator permission is required to claim admin territory.");
    }

    /**
     * Stores a fresh random token that expires 1200 ticks later, then sends two clickable choices
     * that run the choose command with that token, plus a status line through the network channel.
     */
    private static void promptClaim(ServerPlayer player, ClaimsAction action) {
        requireOperator(player);
        var token = UUID.randomUUID().toString();
        pendingClaims.put(player.getUUID(),
                new PendingClaim(action, token, server.getTickCount() + 1200));
        var normal = Component.literal(action.team() ? "[Normal team]" : "[Normal personal]").withStyle(style ->
                style.withColor(0x49BCFF).withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                        "/tchunks claim choose normal " + token)));
        var admin = Component.literal("[Admin territory]").withStyle(style ->
                style.withColor(0xF2BA59).withClickEvent(new ClickEvent(ClickEvent.Action.RUN_COMMAND,
                        "/tchunks claim choose admin " + token)));
        player.sendSystemMessage(Component.literal("Choose territory type for " +
                        action.dimension() + " chunks " + action.x() + "," + action.z() +
                        " to " + action.endX() + "," + action.endZ() + ": ")
                .append(normal).append(" ").append(admin));
        ChunksNetwork.send(player, "Choose Normal or Admin territory before claiming.");
    }

    /**
     * Checks the token and the expiry tick. The pending entry is removed before the action is
     * replayed, so each token works once even if the replay throws.
     */
    public static void chooseClaim(ServerPlayer player, boolean admin, String token) {
        thread(player);
        requireOperator(player);
        var pending = pendingClaims.get(player.getUUID());
        if (pending == null || !pending.token.equals(token) || server.getTickCount() > pending.expires)
            throw new IllegalArgumentException("That claim choice has expired. Select the territory again.");
        pendingClaims.remove(player.getUUID());
        handleAction(player, pending.action.claimType(admin));
    }

    /**
     * Builds a one-chunk selection, with the start and end corners equal.
     */
    public static void claim(ServerPlayer player, ResourceLocation dimension, int x, int z, boolean team) {
        handleAction(player, new ClaimsAction("claim", dimension.toString(), x, z, x, z, team, "", "", "", true));
    }
    public static void unclaim(ServerPlayer player, ResourceLocation dimension, int x, int z, boolean team) {
        handleAction(player, new ClaimsAction("unclaim", dimension.toString(), x, z, x, z, team, "", "", "", true));
    }
    /**
     * The chunk must already be claimed. Without bypass, the team flag comes from the claim's
     * owner, so handleAction's owner check compares against the right owner.
     */
    public static void forceLoad(ServerPlayer player, ResourceLocation dimension, int x, int z, boolean enabled) {
        thread(player);
        var claim = ledger.at(dimension.toString(), x, z);
        if (claim == null) throw new IllegalArgumentException("Claim that chunk first.");
        // A bypassing operator always passes false here. The owner-match check in handleAction is
        // skipped for them anyway.
        handleAction(player, new ClaimsAction(enabled ? "load" : "unload", dimension.toString(), x, z, x, z,
                isBypassing(player) ? false : owner(claim).team, "", "", "", true));
    }

    /**
     * The first switch handles settings actions and returns. Anything left over must be a claim,
     * unclaim, load or unload operation, or the claim_admin or claim_normal form of a claim.
     */
    public static void handleAction(ServerPlayer player, ClaimsAction action) {
        thread(player);
        if (action == null || action.action() == null) throw new IllegalArgumentException("Invalid territory action.");
        String operation = action.action();
        switch (operation) {
            case "view" -> {
                var dimension = ResourceLocation.parse(action.dimension());
                level(dimension);
                // A view radius from 1 to 64 travels in endX, and the centre must lie within
                // 1_875_000 chunks of the origin on each axis.
                if (action.endX() < 1 || action.endX() > 64 ||
                        Math.abs((long) action.x()) > 1_875_000 || Math.abs((long) action.z()) > 1_875_000)
                    throw new IllegalArgumentException("Invalid map view.");
                views.put(player.getUUID(), new View(dimension.toString(), action.x(), action.z(), action.endX()));
                return;
            }
            case "permission" -> {
                setPermission(player, action.team(), action.category(), action.permission(), action.value());
                return;
            }
            case "chunk_public", "chunk_permission", "chunk_reset" -> {
                setChunkPermissions(player, action);
                return;
            }
            // The target is parsed as a UUID first; if that fails, it is looked up as an online
            // player name. grant and revoke edit the full-access list, and trust and untrust edit
            // the trusted list.
            case "trust", "untrust", "grant", "revoke" -> {
                UUID id;
                try {
                    id = UUID.fromString(action.target());
                } catch (IllegalArgumentException ignored) {
                    var target = server.getPlayerList().getPlayerByName(action.target());
                    if (target == null) throw new IllegalArgumentException("Use an online player name or player UUID.");
                    id = target.getUUID();
                }
                if (operation.equals("grant") || operation.equals("revoke"))
                    grant(player, action.team(), id, operation.equals("grant"));
                else trust(player, action.team(), id, operation.equals("trust"));
                return;
            }
            case "name" -> {
                setOwnerName(player, action.team(), action.target());
                return;
            }
            case "color" -> {
                try {
                    // Strips any '#' and parses as unsigned hex; for example "#FF8800" gives
                    // 0xFF8800. A value that parses but is larger than 0xFFFFFF is rejected later
                    // in setOwnerColor.
                    setOwnerColor(player, action.team(), Integer.parseUnsignedInt(action.target().replace("#", ""), 16));
                } catch (NumberFormatException exception) {
                    throw new IllegalArgumentException("Use a six-digit hexadecimal color.");
                }
                return;
            }
        }

        // claim_admin requires an operator at once. Both claim_admin and claim_normal reduce to
        // "claim" for every check below.
        boolean adminClaim = operation.equals("claim_admin");
        if (adminClaim) requireOperator(player);
        String canonicalOperation = adminClaim ? "claim" :
                operation.equals("claim_normal") ? "claim" : operation;
        if (!Set.of("claim", "unclaim", "load", "unload").contains(canonicalOperation))
            throw new IllegalArgumentException("Unknown territory action.");
        var dimension = ResourceLocation.parse(action.dimension());
        level(dimension);
        // Orders the corners so either drag direction works, and computes the size in long.
        // Example: with maxSelection 64, an 8 by 8 area passes, 9 by 8 (72) fails on area, and 65
        // by 1 fails on width.
        int minX = Math.min(action.x(), action.endX()), maxX = Math.max(action.x(), action.endX());
        int minZ = Math.min(action.z(), action.endZ()), maxZ = Math.max(action.z(), action.endZ());
        long width = (long) maxX - minX + 1, depth = (long) maxZ - minZ + 1;
        if (width > ChunksConfig.CURRENT.maxSelection || depth > ChunksConfig.CURRENT.maxSelection ||
                width * depth > ChunksConfig.CURRENT.maxSelection)
            throw new IllegalArgumentException("Select at most " + ChunksConfig.CURRENT.maxSelection + " chunks.");
        if (Math.abs((long) minX) > 1_875_000 || Math.abs((long) maxX) > 1_875_000 ||
                Math.abs((long) minZ) > 1_875_000 || Math.abs((long) maxZ) > 1_875_000)
            throw new IllegalArgumentException("Invalid chunk coordinates.");
        // Operators must pick normal or admin territory before a plain claim goes through.
        if (operation.equals("claim") && isAdminPlayer(player)) {
            // The untouched action is stored, so chooseClaim can replay it later; nothing is
            // changed yet.
            promptClaim(player, action);
            return;
        }
        // Resolved up front only for claims; for the other operations it is filled in inside the
        // loop from the first normal claim, unless the player is bypassing.
        ClaimLedger.Owner owner = null;
        if (canonicalOperation.equals("claim")) {
            // A direct claim_normal or claim_admin discards any older pending choice for this
            // player.
            pendingClaims.remove(player.getUUID());
            owner = adminClaim ? adminPreview() : preview(player, action.team());
            requireManager(player, owner);
        }

        // Every check runs in the loop before any change, so an exception part way through leaves
        // the ledger untouched. claiming counts only chunks that are new; sourceWasAdmin remembers
        // the type of the first existing claim.
        var changed = new ArrayList<ClaimLedger.Claim>();
        int claiming = 0;
        Boolean sourceWasAdmin = null;
        // Only claim and load are blocked in disabled dimensions; unclaim and unload still work
        // there.
        if ((canonicalOperation.equals("claim") || canonicalOperation.equals("load")) &&
                ChunksConfig.CURRENT.disabledDimensions.contains(dimension.toString()))
            throw new IllegalArgumentException("Claims and loading are disabled in that dimension.");
        for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) {
            // The world border check applies only when adding territory or loading, so chunks
            // outside the border can still be released.
            if (canonicalOperation.equals("claim") || canonicalOperation.equals("load")) coordinates(dimension, x, z);
            var claim = ledger.at(dimension.toString(), x, z);
            if (canonicalOperation.equals("claim")) {
                range(player, dimension, x, z);
                if (!adminClaim && (owner.team ? !ChunksConfig.CURRENT.allowTeamClaims :
                        !ChunksConfig.CURRENT.allowPersonalClaims))
                    throw new IllegalArgumentException("That claim type is disabled.");
                // Re-selecting your own chunk of the same type is allowed and adds it to the list
                // without counting it as new; any other existing claim stops the whole request.
                if (claim != null && (isAdmin(claim) != adminClaim ||
                        !claim.owner.equals(owner.key())))
                    throw new IllegalArgumentException(
                            "Selection overlaps another owner's territory; release it explicitly " +
                                    "before changing claim type.");
                if (claim == null) {
                    // The new Claim is only built here; it goes into the ledger after the limit
                    // checks below pass.
                    claim = new ClaimLedger.Claim(dimension.toString(), x, z, owner.key(), adminClaim);
                    claiming++;
                }
            } else {
                // Every chunk of an unclaim, load or unload must be claimed, and one selection
                // cannot mix admin and normal territory.
                if (claim == null) throw new IllegalArgumentException("Selection includes an unclaimed chunk.");
                boolean claimIsAdmin = isAdmin(claim);
                if (sourceWasAdmin != null && sourceWasAdmin != claimIsAdmin)
                    throw new IllegalArgumentException("Manage admin and normal territory in separate selections.");
                sourceWasAdmin = claimIsAdmin;
                if (claimIsAdmin) requireOperator(player);
                else {
                    // A bypassing operator never resolves an owner and skips the ownership match,
                    // so they can act on any owner's normal claims.
                    if (owner == null && !isBypassing(player)) owner = preview(player, action.team());
                    if (!isBypassing(player) && !claim.owner.equals(owner.key()))
                        throw new IllegalArgumentException("Selection belongs to another owner.");
                }
                // Checked against each claim's real owner, which also covers admin territory and
                // team claims taken from the selection.
                requireManager(player, owner(claim));
            }
            changed.add(claim);
        }
        // Reserves ledger room for the new chunks, plus one owner if this owner is not stored yet.
        if (canonicalOperation.equals("claim")) ledger.capacity(claiming, ledger.owners.containsKey(owner.key()) ? 0 : 1, 0, 0);
        // Existing claims plus new ones must not exceed the limit. Example: limit 100, 98 held and
        // 3 new gives 101, so the request is rejected.
        if (canonicalOperation.equals("claim") &&
                ledger.count(owner.key(), false) + claiming > claimLimit(owner))
            throw new IllegalArgumentException("Claim limit reached (" + claimLimit(owner) + ").");
        // Counts only chunks that are not yet forced, grouped by owner. Example: forceLimit 10, 9
        // forced and 2 unforced chunks selected gives 11, so the request is rejected.
        if (canonicalOperation.equals("load")) {
            var additions = new HashMap<String, Integer>();
            for (var claim : changed) if (!claim.forced) additions.merge(claim.owner, 1, Integer::sum);
            for (var entry : additions.entrySet())
                if (ledger.count(entry.getKey(), true) + entry.getValue() > forceLimit(ledger.owners.get(entry.getKey())))
                    throw new IllegalArgumentException("Chunk-loading limit reached.");
        }
        // The owner is stored before its claims are put, so every new claim's owner key resolves.
        if (canonicalOperation.equals("claim")) persist(owner);
        // Unclaim releases the ticket before removing the claim, and unload releases it because
        // reconcile only visits forced claims. Load only sets the flag, and the reconcile inside
        // changed adds the ticket.
        for (var claim : changed) {
            if (canonicalOperation.equals("claim")) ledger.put(claim);
            else if (canonicalOperation.equals("unclaim")) {release(claim); ledger.remove(claim.key());}
            else {if (canonicalOperation.equals("unload")) release(claim); ledger.forced(claim, canonicalOperation.equals("load"));}
        }
        // Claims report the original operation name, so the audit line shows claim_admin or
        // claim_normal.
        changed(player, (canonicalOperation.equals("claim") ? operation : canonicalOperation) + " " +
                changed.size() + " chunk(s) in " + dimension + ".");
    }

    /**
     * Only keys already present in the chosen map are accepted, so each map's key set defines the
     * valid settings. The owner is persisted before the write because preview may return a
     * detached owner.
     */
    public static void setPermission(ServerPlayer player, boolean team, String category, String permission, boolean allowed) {
        thread(player);
        var owner = preview(player, team);
        requireManager(player, owner);
        var target = switch (category) {
            case "public" -> owner.publicPermissions;
            case "members" -> owner.memberPermissions;
            case "environment" -> owner.environmentPermissions;
            default -> throw new IllegalArgumentException("Choose public, members or environment.");
        };
        if (!target.containsKey(permission)) throw new IllegalArgumentException("Unknown protection setting.");
        persist(owner);
        target.put(permission, allowed);
        changed(player, "Updated all " + (team ? "team" : "personal") + " claims: " + category + " " + permission +
                " = " + allowed + ". Per-chunk public overrides take priority.");
    }

    /**
     * chunk_public writes every player permission as a per-claim override, chunk_permission writes
     * one, and chunk_reset clears all overrides. The selection rules match handleAction.
     */
    public static void setChunkPermissions(ServerPlayer player, ClaimsAction action) {
        thread(player);
        var dimension = ResourceLocation.parse(action.dimension());
        level(dimension);
        if (!Set.of("chunk_public", "chunk_permission", "chunk_reset").contains(action.action()))
            throw new IllegalArgumentException("Unknown chunk access action.");
        if (action.action().equals("chunk_permission") &&
                !ClaimLedger.PLAYER_PERMISSIONS.contains(action.permission()))
            throw new IllegalArgumentException("Unknown public protection setting.");
        int minX = Math.min(action.x(), action.endX()), maxX = Math.max(action.x(), action.endX());
        int minZ = Math.min(action.z(), action.endZ()), maxZ = Math.max(action.z(), action.endZ());
        long width = (long) maxX - minX + 1, depth = (long) maxZ - minZ + 1;
        if (width > ChunksConfig.CURRENT.maxSelection || depth > ChunksConfig.CURRENT.maxSelection ||
                width * depth > ChunksConfig.CURRENT.maxSelection ||
                Math.abs((long) minX) > 1_875_000 || Math.abs((long) maxX) > 1_875_000 ||
                Math.abs((long) minZ) > 1_875_000 || Math.abs((long) maxZ) > 1_875_000)
            throw new IllegalArgumentException("Select at most " + ChunksConfig.CURRENT.maxSelection + " valid chunks.");
        var owner = preview(player, action.team());
        requireManager(player, owner);
        var targets = new ArrayList<ClaimLedger.Claim>();
        int added = 0;
        var requested = action.action().equals("chunk_permission") ?
                Set.of(action.permission()) : ClaimLedger.PLAYER_PERMISSIONS;
        for (int x = minX; x <= maxX; x++) for (int z = minZ; z <= maxZ; z++) {
            var claim = ledger.at(dimension.toString(), x, z);
            // Every selected chunk must be a normal claim of the chosen owner; one foreign, admin
            // or empty chunk rejects the whole selection.
            if (claim == null || isAdmin(claim) ||
                    !claim.owner.equals(owner.key()))
                throw new IllegalArgumentException("Select only your claimed " +
                        (action.team() ? "team" : "personal") + " chunks; admin territory has fixed protection.");
            requireManager(player, owner(claim));
            targets.add(claim);
            if (!action.action().equals("chunk_reset"))
                for (var permission : requested) if (!claim.publicPermissions.containsKey(permission)) added++;
        }
        // Room for the new entries is reserved before any override is written, so no claim is
        // changed when this throws.
        ledger.capacity(0, 0, 0, 0, added);
        for (var claim : targets) {
            if (action.action().equals("chunk_reset")) claim.publicPermissions.clear();
            else for (var permission : requested) claim.publicPermissions.put(permission, action.value());
        }
        changed(player, "Updated public access for " + targets.size() + " selected chunk(s) in " +
                dimension + "; other claims unchanged.");
    }

    /**
     * Read-only: it neither persists nor calls changed. TreeMap sorts the permission names, so the
     * printed map has a fixed order.
     */
    public static void chunkInfo(ServerPlayer player, boolean team, ResourceLocation dimension, int x, int z) {
        thread(player);
        level(dimension);
        var claim = ledger.at(dimension.toString(), x, z);
        var owner = preview(player, team);
        requireManager(player, owner);
        if (claim == null || isAdmin(claim) || !claim.owner.equals(owner.key()))
            throw new IllegalArgumentException("That is not one of your normal claimed chunks.");
        var effective = new TreeMap<String, Boolean>();
        // publicAllowed combines the claim's override with the owner's all-claims setting for each
        // permission.
        for (var permission : ClaimLedger.PLAYER_PERMISSIONS)
            effective.put(permission, ClaimLedger.publicAllowed(claim, owner, permission));
        player.sendSystemMessage(Component.literal("Chunk " + x + "," + z + " in " + dimension +
                " public access: " + effective + ". Overrides: " + claim.publicPermissions +
                ". Missing overrides inherit all-claims settings."));
    }

    /**
     * The full-access list holds at most 256 distinct ids; granting an id already present reserves
     * no capacity. Revoking an absent id changes nothing but still persists the owner and calls
     * changed.
     */
    public static void grant(ServerPlayer player, boolean team, UUID target, boolean trusted) {
        thread(player);
        var owner = preview(player, team);
        requireManager(player, owner);
        String id = target.toString();
        if (trusted && owner.fullAccess.size() >= 256 && !owner.fullAccess.contains(id))
            throw new IllegalArgumentException("Full-access list is full.");
        if (trusted && !owner.fullAccess.contains(id)) ledger.capacity(0, 0, 1, 0);
        persist(owner);
        if (trusted) owner.fullAccess.add(id); else owner.fullAccess.remove(id);
        changed(player, trusted ? "Player granted full land access across all " + (team ? "team" : "personal") +
                " claims; claim management and PvP rules are unchanged."
                : "Full land access revoked; ordinary member/public rules now apply.");
    }

    /**
     * Same rules as grant, applied to the trusted list, including the 256-entry cap.
     */
    public static void trust(ServerPlayer player, boolean team, UUID target, boolean trusted) {
        thread(player);
        var owner = preview(player, team);
        requireManager(player, owner);
        if (trusted && owner.trusted.size() >= 256 && !owner.trusted.contains(target.toString()))
            throw new IllegalArgumentException("Trust list is full.");
        if (trusted && !owner.trusted.contains(target.toString())) ledger.capacity(0, 0, 1, 0);
        persist(owner);
        if (trusted) owner.trusted.add(target.toString()); else owner.trusted.remove(target.toString());
        changed(player, trusted ? "Player trusted." : "Trust removed.");
    }

    /**
     * The length check runs before strip, so surrounding spaces count toward the 64 characters,
     * but the stored name is stripped.
     */
    public static void setOwnerName(ServerPlayer player, boolean team, String name) {
        thread(player);
        var owner = preview(player, team);
        requireManager(player, owner);
        if (name == null || name.isBlank() || name.length() > 64 ||
                name.codePoints().anyMatch(value -> Character.isISOControl(value) || value == 0x00A7))
            throw new IllegalArgumentException("Use 1..64 ordinary characters.");
        persist(owner);
        owner.name = name.strip();
        changed(player, "Territory renamed.");
    }

    /**
     * The range check runs before preview, so a bad value fails without touching the owner.
     */
    public static void setOwnerColor(ServerPlayer player, boolean team, int color) {
        thread(player);
        if (color < 0 || color > 0xFFFFFF) throw new IllegalArgumentException("Invalid territory color.");
        var owner = preview(player, team);
        requireManager(player, owner);
        persist(owner);
        owner.color = color;
        changed(player, "Territory color updated.");
    }

    /**
     * Callers mutate first and call this after. The steps run in order: the revision is bumped,
     * the data is marked dirty, tickets are reconciled, the initiator is audited, and then each
     * player is sent an update, with the message going only to the initiator.
     */
    public static void changed(ServerPlayer initiator, String message) {
        thread();
        ledger.revision++;
        ClaimsSavedData.get(server).setDirty();
        reconcile();
        if (initiator != null) audit(initiator, message);
        for (var player : server.getPlayerList().getPlayers())
            ChunksNetwork.send(player, player == initiator ? message : "");
    }

    private static void audit(ServerPlayer player, String message) {
        TensuraChunks.LOG.info("Territory audit: {} [{}] {}", player.getGameProfile().getName(),
                player.getUUID(), message);
    }

    /**
     * A personal owner is online when its own UUID is; a team owner is online when any member in
     * the team ledger is online.
     */
    private static boolean online(ClaimLedger.Owner owner) {
        if (!owner.team) return server.getPlayerList().getPlayer(UUID.fromString(owner.id)) != null;
        var team = TeamService.ledger().teams.get(owner.id);
        return team != null && team.members.keySet().stream()
                .anyMatch(id -> server.getPlayerList().getPlayer(UUID.fromString(id)) != null);
    }

    /**
     * A claim may load only when it is forced, its owner exists, a team owner still exists in the
     * team ledger, and its dimension is enabled. Admin claims always load. Seeing an owner online
     * refreshes lastOnline. Example: with a 300 second grace (6000 ticks) and last seen at tick
     * 10000, tick 15999 is allowed and tick 16000 is not.
     */
    private static boolean loadingAllowed(ClaimLedger.Claim claim) {
        if (!claim.forced) return false;
        var owner = owner(claim);
        if (owner == null || owner.team && !TeamService.ledger().teams.containsKey(owner.id) ||
                ChunksConfig.CURRENT.disabledDimensions.contains(claim.dimension)) return false;
        if (owner.admin) return true;
        long now = server.overworld().getGameTime();
        if (online(owner)) { lastOnline.put(owner.key(), now); return true; }
        return ChunksConfig.CURRENT.offlineForceLoading || lastOnline.containsKey(owner.key()) &&
                now - lastOnline.get(owner.key()) < ChunksConfig.CURRENT.offlineGraceSeconds * 20L;
    }

    /**
     * Visits forced claims only. allowedByOwner calls loadingAllowed once per owner per pass, and
     * levels caches dimension lookups. Tickets change only when the desired state differs from
     * activeTickets, and claims in dimensions that are not loaded are skipped.
     */
    private static void reconcile() {
        if (server == null || ledger == null) return;
        var counts = new HashMap<String, Integer>();
        var allowedByOwner = new HashMap<String, Boolean>();
        var levels = new HashMap<String, ServerLevel>();
        for (var claim : ledger.forcedClaims()) {
            boolean desired = ChunksConfig.CURRENT.disabledDimensions.contains(claim.dimension) ?
                    false : allowedByOwner.computeIfAbsent(claim.owner, ignored -> loadingAllowed(claim));
            // merge returns the running count, so with a limit of 2 the owner's third forced claim
            // in iteration order is denied and loses any ticket it held.
            desired = desired && counts.merge(claim.owner, 1, Integer::sum) <= forceLimit(owner(claim));
            var level = levels.computeIfAbsent(claim.dimension, dimension -> server.getLevel(
                    ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(dimension))));
            if (level == null) continue;
            if (desired && !activeTickets.contains(claim.key())) {
                // The ticket is registered under the owner id as a UUID; the last argument asks
                // for a ticking chunk.
                TICKETS.forceChunk(level, UUID.fromString(owner(claim).id), claim.x, claim.z, true, true);
                activeTickets.add(claim.key());
            } else if (!desired && activeTickets.contains(claim.key())) {
                release(claim);
            }
        }
    }

    /**
     * Returns at once when no ticket was recorded. If the dimension is gone, only the bookkeeping
     * entry is dropped.
     */
    private static void release(ClaimLedger.Claim claim) {
        if (!activeTickets.remove(claim.key())) return;
        var level = server.getLevel(ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(claim.dimension)));
        if (level != null) TICKETS.forceChunk(level, UUID.fromString(owner(claim).id), claim.x, claim.z, false, true);
    }

    /**
     * Only non-negative limits are accepted here, so this method cannot restore the config
     * fallback used for negative limits.
     */
    public static void setLimit(UUID id, boolean team, int claims, int forced) {
        thread();
        if (claims < 0 || claims > ClaimLedger.MAX_CLAIMS || forced < 0 || forced > 10000)
            throw new IllegalArgumentException("Invalid owner limits.");
        var owner = ledger.owner(id.toString(), team, defaultOwnerName(id, team));
        owner.claimLimit = claims;
        owner.forceLimit = forced;
        changed(null, "Owner limits updated.");
    }

    public static boolean active(ClaimLedger.Claim claim) {return activeTickets.contains(claim.key());}

    /**
     * Without a stored view, the player's current chunk with radius 8 is remembered and used.
     */
    public static ClaimsSnapshot snapshot(ServerPlayer player) {
        thread(player);
        var view = views.computeIfAbsent(player.getUUID(), ignored -> {
            var chunk = player.chunkPosition();
            return new View(player.level().dimension().location().toString(), chunk.x, chunk.z, 8);
        });
        return snapshot(player, ResourceLocation.parse(view.dimension), view.x, view.z, view.radius);
    }

    /**
     * Scans (2r+1) squared chunks; radius 8 gives 289 lookups and radius 64 gives 16641. Owners
     * are listed in insertion order: personal first, then the team, then the admin owner for
     * operators, then admin owners of visible admin claims.
     */
    public static ClaimsSnapshot snapshot(ServerPlayer player, ResourceLocation dimension, int centerX, int centerZ, int radius) {
        thread(player);
        if (radius < 1 || radius > 64 || Math.abs((long) centerX) > 1_875_000 ||
                Math.abs((long) centerZ) > 1_875_000) throw new IllegalArgumentException("Invalid map radius or center.");
        var personal = preview(player, false);
        ClaimLedger.Owner native_;
        // preview throws for a player without a team; that case is recorded as a null team owner.
        try { native_ = preview(player, true); } catch (IllegalArgumentException ignored) { native_ = null; }
        var claims = new ArrayList<ClaimsSnapshot.ClaimView>();
        var owners = new LinkedHashMap<String, ClaimLedger.Owner>();
        owners.put(personal.key(), personal);
        if (native_ != null) owners.put(native_.key(), native_);
        if (isAdminPlayer(player)) owners.put(ClaimLedger.ADMIN_OWNER_KEY, adminPreview());
        for (int x = centerX - radius; x <= centerX + radius; x++)
            for (int z = centerZ - radius; z <= centerZ + radius; z++) {
                var claim = ledger.at(dimension.toString(), x, z);
                if (claim == null) continue;
                var owner = owner(claim);
                boolean admin = isAdmin(claim);
                if (admin) owners.put(owner.key(), owner);
                // Per-claim overrides are sent only to players who manage a normal claim; everyone
                // else gets an empty map.
                claims.add(new ClaimsSnapshot.ClaimView(claim.dimension, claim.x, claim.z, owner.id, owner.team,
                        displayName(owner), owner.color, claim.forced, active(claim), manages(player, owner), admin,
                        manages(player, owner) && !admin ? Map.copyOf(claim.publicPermissions) : Map.of()));
            }
        var ownerViews = new ArrayList<ClaimsSnapshot.OwnerView>();
        for (var owner : owners.values()) {
            boolean canManage = manages(player, owner);
            // Trusted and full-access lists are shown only to managers of non-admin owners; the
            // three policy maps are sent to every viewer.
            ownerViews.add(new ClaimsSnapshot.OwnerView(owner.id, owner.team, displayName(owner), owner.color,
                    canManage && !owner.admin ? List.copyOf(owner.trusted) : List.of(),
                    Map.copyOf(owner.publicPermissions), Map.copyOf(owner.memberPermissions),
                    Map.copyOf(owner.environmentPermissions), canManage, owner.admin,
                    canManage && !owner.admin ? List.copyOf(owner.fullAccess) : List.of()));
        }
        // Team slots are zero when the player has no team.
        var limits = new ClaimsSnapshot.Limits((int) ledger.count(personal.key(), false), claimLimit(personal),
                (int) ledger.count(personal.key(), true), forceLimit(personal),
                native_ == null ? 0 : (int) ledger.count(native_.key(), false),
                native_ == null ? 0 : claimLimit(native_),
                native_ == null ? 0 : (int) ledger.count(native_.key(), true),
                native_ == null ? 0 : forceLimit(native_));
        return new ClaimsSnapshot(dimension.toString(), centerX, centerZ, radius, player.getUUID().toString(),
                native_ == null ? "" : native_.id, List.copyOf(claims), List.copyOf(ownerViews), limits,
                ledger.revision, "", isAdminPlayer(player));
    }

    /**
     * Iterates over a copy because removing claims changes the ledger, and each ticket is released
     * before its claim is removed.
     */
    public static void removeClaims(UUID owner, boolean team) {
        thread();
        var key = ClaimLedger.ownerKey(owner.toString(), team);
        for (var claim : List.copyOf(ledger.claimsOf(key))) if (claim.owner.equals(key)) { release(claim); ledger.remove(claim.key()); }
        changed(null, "Owner claims removed.");
    }

    /**
     * Refuses while the owner holds any claim, then drops the owner record together with its
     * policies.
     */
    public static void forgetOwner(UUID owner, boolean team) {
        thread();
        var key = ClaimLedger.ownerKey(owner.toString(), team);
        if (ledger.count(key, false) > 0) throw new IllegalArgumentException("Release that owner's claims before forgetting its policies.");
        ledger.owners.remove(key);
        changed(null, "Empty owner policies deliberately cleared.");
    }

    /**
     * Returns a result instead of throwing: any exception, including one from getPlayerOrException
     * for a non-player source, becomes a failure carrying its message. A dry run performs every
     * check, capacity included, but changes nothing.
     */
    public static ChunksAPI.MutationResult integrationMutation(CommandSourceStack source, UUID owner, boolean team,
            ResourceLocation dimension, int x, int z, boolean dryRun, boolean claim) {
        try {
            thread();
            if (source.getServer() != server) throw new IllegalArgumentException("Wrong server.");
            var ownerState = ledger.owners.get(ClaimLedger.ownerKey(owner.toString(), team));
            // A missing owner is built detached and is stored only when a real claim is made.
            if (ownerState == null) ownerState = new ClaimLedger.Owner(owner.toString(), team, defaultOwnerName(owner, team));
            if (team && !TeamService.ledger().teams.containsKey(owner.toString()))
                throw new IllegalArgumentException("That native team does not exist.");
            // Sources without permission level 2 must be players who manage the owner; for claims
            // they must also be within claim range.
            if (!source.hasPermission(2)) {
                var player = source.getPlayerOrException();
                requireManager(player, ownerState);
                if (claim) range(player, dimension, x, z);
            }
            if (claim) {
                coordinates(dimension, x, z);
                if (ChunksConfig.CURRENT.disabledDimensions.contains(dimension.toString()))
                    throw new IllegalArgumentException("Claims are disabled in that dimension.");
            }
            var current = ledger.at(dimension.toString(), x, z);
            if (claim) {
                if (team ? !ChunksConfig.CURRENT.allowTeamClaims : !ChunksConfig.CURRENT.allowPersonalClaims)
                    throw new IllegalArgumentException("That claim type is disabled.");
                if (current != null && !current.owner.equals(ownerState.key()))
                    throw new IllegalArgumentException("Already claimed by another owner.");
                // Uses >= because exactly one chunk is added. Example: limit 10 with 10 held is
                // rejected.
                if (current == null && ledger.count(ownerState.key(), false) >= claimLimit(ownerState))
                    throw new IllegalArgumentException("Claim limit reached.");
                if (current == null) ledger.capacity(1, ledger.owners.containsKey(ownerState.key()) ? 0 : 1, 0, 0);
                if (!dryRun && current == null) {
                    ledger.owners.putIfAbsent(ownerState.key(), ownerState);
                    ledger.put(new ClaimLedger.Claim(dimension.toString(), x, z, ownerState.key()));
                    // getPlayer is null for a console source, and changed then skips the audit
                    // line.
                    changed(source.getPlayer(), "Integration claimed " + x + "," + z + " in " + dimension + ".");
                }
            } else {
                if (current == null || !current.owner.equals(ownerState.key()))
                    throw new IllegalArgumentException("That owner has no claim here.");
                if (!dryRun) { release(current); ledger.remove(current.key());
                    changed(source.getPlayer(), "Integration unclaimed " + x + "," + z + " in " + dimension + "."); }
            }
            return new ChunksAPI.MutationResult(true, dryRun ? "Territory operation is valid." : "Territory updated.");
        } catch (Exception exception) {
            return new ChunksAPI.MutationResult(false,
                    exception.getMessage() == null ? "Territory operation failed." : exception.getMessage());
        }
    }

    /**
     * Checks the name, that the destination team exists and that the source owner exists. Each old
     * claim's ticket is released before the claim moves to the new key, and the reconcile inside
     * changed reissues tickets under the new owner.
     */
    public static void reassignOwner(UUID from, boolean fromTeam, UUID to, boolean toTeam, String name) {
        thread();
        if (name == null || name.isBlank() || name.length() > 64 ||
                name.codePoints().anyMatch(value -> Character.isISOControl(value) || value == 0x00A7))
            throw new IllegalArgumentException("Use 1..64 ordinary characters for the recovered territory name.");
        if (toTeam && !TeamService.ledger().teams.containsKey(to.toString()))
            throw new IllegalArgumentException("The destination native team does not exist.");
        var oldKey = ClaimLedger.ownerKey(from.toString(), fromTeam);
        if (!ledger.owners.containsKey(oldKey)) throw new IllegalArgumentException("The previous territory owner does not exist.");
        var owner = ledger.owner(to.toString(), toTeam, name);
        owner.name = name.strip();
        for (var claim : ledger.claimsOf(oldKey)) if (claim.owner.equals(oldKey)) {release(claim); ledger.transfer(claim, owner.key());}
        changed(null, "Territory ownership reassigned.");
    }
}
