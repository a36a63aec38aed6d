/*
 * Stores every claimed chunk and every owner in serializable maps. Chunks are keyed by
 * "dimension|x|z" and owners by "player:", "team:" or the admin key. The maps sit beside a set of
 * migration sources and a revision counter. Transient indexes (claim keys per owner, forced keys
 * per owner, and all forced keys) are rebuilt lazily when the claim count differs from the last
 * indexed count, and put, remove, forced and transfer keep them in step. capacity refuses growth
 * past count ceilings and an estimated byte size. validate checks a loaded ledger and rebuilds the
 * indexes.
 */
package com.chad.tensurachunks.model;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;

public final class ClaimLedger {
    /**
     * Hard ceilings enforced by both capacity and validate.
     */
    public static final int MAX_CLAIMS = 100_000;
    public static final int MAX_OWNERS = 16_384;
    public static final int MAX_MIGRATIONS = 32_768;
    /**
     * Reserved identity that ownerKey rejects, so the admin owner is keyed by ADMIN_OWNER_KEY
     * instead.
     */
    public static final String ADMIN_OWNER_ID = "00000000-0000-0000-0000-000000000000";
    public static final String ADMIN_OWNER_KEY = "admin:" + ADMIN_OWNER_ID;
    public static final String ADMIN_OWNER_NAME = "Admin territory";
    /**
     * Owner permission maps must hold exactly these keys, because validatePermissions compares the
     * key sets with equals.
     */
    public static final Set<String> PLAYER_PERMISSIONS = Set.of("build", "interact", "containers", "entities", "pvp", "skills", "teleport");
    public static final Set<String> ENVIRONMENT_PERMISSIONS = Set.of("explosions", "mobGrief", "fluids", "fire", "pistons");

    public Map<String, Claim> claims = new LinkedHashMap<>();
    public Map<String, Owner> owners = new LinkedHashMap<>();
    public Set<String> migrationSources = new LinkedHashSet<>();
    public long revision;

    /**
     * Maps an owner key to its claim keys. A null value means the indexes must be rebuilt.
     */
    private transient Map<String, Set<String>> byOwner;
    private transient Map<String, Set<String>> forcedByOwner;
    private transient Set<String> forcedKeys;
    /**
     * The starting value of -1 forces the first build. Staleness is judged only by size, so
     * changes that keep the count equal, such as a new owner or forced flag, must go through
     * transfer or forced.
     */
    private transient int indexedSize = -1;

    public static final class Claim {
        public String dimension;
        public String owner;
        public int x;
        public int z;
        public boolean forced;
        public boolean admin;
        /**
         * Per-chunk overrides of the owner's public policy. The map is empty by default, and
         * publicAllowed reads it first.
         */
        public Map<String, Boolean> publicPermissions = new TreeMap<>();

        public Claim(String dimension, int x, int z, String owner) {
            this(dimension, x, z, owner, false);
        }

        public Claim(String dimension, int x, int z, String owner, boolean admin) {
            this.dimension = dimension;
            this.x = x;
            this.z = z;
            this.owner = owner;
            this.admin = admin;
        }

        /**
         * For example, the chunk at 3, -7 in minecraft:overworld has the key
         * "minecraft:overworld|3|-7".
         */
        public String key() {
            return ClaimLedger.key(dimension, x, z);
        }
    }

    public static final class Owner {
        public String id;
        public String name;
        public boolean team;
        public boolean admin;
        public int color = 0x49BCFF;
        public Set<String> trusted = new LinkedHashSet<>();
        public Set<String> fullAccess = new LinkedHashSet<>();
        // Defaults keep visitors out and environment mechanics blocked;
        // members get everything except pvp.
        public Map<String, Boolean> publicPermissions = new TreeMap<>();
        public Map<String, Boolean> memberPermissions = new TreeMap<>();
        public Map<String, Boolean> environmentPermissions = new TreeMap<>();

        /**
         * The default is -1. validate rejects any value below -1.
         */
        public int claimLimit = -1;
        public int forceLimit = -1;
        public int extraClaimChunks;

        public Owner(String id, boolean team, String name) {
            this.id = id;
            this.team = team;
            this.name = name;
            for (String permission : PLAYER_PERMISSIONS) {
                publicPermissions.put(permission, false);
                memberPermissions.put(permission, !permission.equals("pvp"));
            }
            for (String permission : ENVIRONMENT_PERMISSIONS)
                environmentPermissions.put(permission, false);
        }

        public String key() {
            return admin ? ADMIN_OWNER_KEY : ownerKey(id, team);
        }
    }

    /**
     * The admin owner allows interact, containers, entities and teleport to both the public and
     * members, and denies build, pvp and skills. Environment permissions stay all false from the
     * constructor. This is exactly what validate requires of an admin owner.
     */
    public static Owner newAdminOwner() {
        Owner owner = new Owner(ADMIN_OWNER_ID, false, ADMIN_OWNER_NAME);
        owner.admin = true;
        owner.color = 0xF2BA59;
        for (String permission : PLAYER_PERMISSIONS) {
            boolean access = Set.of("interact", "containers", "entities", "teleport").contains(permission);
            owner.publicPermissions.put(permission, access);
            owner.memberPermissions.put(permission, access);
        }
        return owner;
    }

    /**
     * UUID.fromString rejects a malformed id with IllegalArgumentException. A valid team id
     * becomes "team:" followed by the id.
     */
    public static String ownerKey(String id, boolean team) {
        UUID parsed = UUID.fromString(id);
        if (parsed.getMostSignificantBits() == 0L && parsed.getLeastSignificantBits() == 0L)
            throw new IllegalArgumentException("The reserved admin identity cannot own personal or team territory.");
        return (team ? "team:" : "player:") + id;
    }

    public static String key(String dim, int x, int z) {
        return dim + "|" + x + "|" + z;
    }

    public static boolean publicAllowed(Claim claim, Owner owner, String permission) {
        // A chunk override wins over the owner's default. For example, chunk build=true with owner
        // build=false gives true. A key that is missing from both maps, or mapped to null, gives
        // false, because Boolean.TRUE.equals(null) is false.
        return Boolean.TRUE.equals(claim.publicPermissions.getOrDefault(permission, owner.publicPermissions.get(permission)));
    }

    /**
     * Returns an existing owner as is, keeping its old name. A new owner is created only after
     * capacity allows one more, so a full ledger throws before anything is inserted.
     */
    public Owner owner(String id, boolean team, String name) {
        String key = ownerKey(id, team);
        Owner existing = owners.get(key);
        if (existing != null)
            return existing;
        capacity(0, 1, 0, 0);
        Owner created = new Owner(id, team, name);
        owners.put(key, created);
        return created;
    }

    public Claim at(String dim, int x, int z) {
        return claims.get(key(dim, x, z));
    }

    private void indexes() {
        // The indexes are rebuilt only when none exist yet or the claim count has changed since
        // the last build.
        if (byOwner != null && indexedSize == claims.size())
            return;
        byOwner = new HashMap<>();
        forcedByOwner = new HashMap<>();
        forcedKeys = new LinkedHashSet<>();
        for (Claim claim : claims.values())
            index(claim);
        indexedSize = claims.size();
    }

    private void index(Claim claim) {
        byOwner.computeIfAbsent(claim.owner, ignored -> new LinkedHashSet<>()).add(claim.key());
        if (claim.forced) {
            forcedKeys.add(claim.key());
            forcedByOwner.computeIfAbsent(claim.owner, ignored -> new LinkedHashSet<>()).add(claim.key());
        }
    }

    private void unindex(Claim claim) {
        // Owners with no index sets are tolerated, so unindexing a claim that was never indexed
        // does nothing.
        Set<String> mine = byOwner.get(claim.owner), forced = forcedByOwner.get(claim.owner);
        if (mine != null)
            mine.remove(claim.key());
        if (forced != null)
            forced.remove(claim.key());
        forcedKeys.remove(claim.key());
    }

    /**
     * Indexes must exist before claims.put. If they were rebuilt afterwards, the new claim would
     * be indexed under the same key that unindex(old) then removes. Setting indexedSize afterwards
     * stops the next call from rebuilding.
     */
    public void put(Claim claim) {
        indexes();
        Claim old = claims.put(claim.key(), claim);
        if (old != null)
            unindex(old);
        index(claim);
        indexedSize = claims.size();
    }

    /**
     * Returns null and leaves the indexes untouched when no claim has this key.
     */
    public Claim remove(String key) {
        indexes();
        Claim removed = claims.remove(key);
        if (removed != null)
            unindex(removed);
        indexedSize = claims.size();
        return removed;
    }

    /**
     * Unindexing and then reindexing moves the key in or out of the forced sets to match the new
     * flag. The call also works when the value is unchanged.
     */
    public void forced(Claim claim, boolean value) {
        indexes();
        unindex(claim);
        claim.forced = value;
        index(claim);
    }

    /**
     * The destination owner must exist and have the same admin flag as the claim, so admin chunks
     * move only to admin owners and other chunks never do. Both failures throw the same message
     * before the indexes are touched.
     */
    public void transfer(Claim claim, String owner) {
        Owner destination = owners.get(owner);
        if (destination == null || claim.admin != destination.admin)
            throw new IllegalArgumentException("Admin territory cannot be converted by an ownership transfer.");
        indexes();
        unindex(claim);
        claim.owner = owner;
        index(claim);
    }

    /**
     * An unknown owner yields an empty list. The list is unmodifiable and follows the order in
     * which keys were indexed.
     */
    public List<Claim> claimsOf(String owner) {
        indexes();
        return byOwner.getOrDefault(owner, Set.of()).stream().map(claims::get).toList();
    }

    public List<Claim> forcedClaims() {
        indexes();
        return forcedKeys.stream().map(claims::get).toList();
    }

    public long count(String owner, boolean forced) {
        indexes();
        return (forced ? forcedByOwner : byOwner).getOrDefault(owner, Set.of()).size();
    }

    public void capacity(int additionalClaims, int additionalOwners, int additionalAccessEntries, int additionalMigrations) {
        capacity(additionalClaims, additionalOwners, additionalAccessEntries, additionalMigrations, 0);
    }

    /**
     * Adds the requested increments to the current totals in longs, so sums cannot overflow an
     * int. With claims alone, the byte ceiling binds before MAX_CLAIMS: 80,000 claims × 300 =
     * 24,000,000 bytes is allowed, while 80,001 claims exceed the ceiling and throw.
     */
    public void capacity(int additionalClaims, int additionalOwners, int additionalAccessEntries, int additionalMigrations, int additionalPermissionEntries) {
        long permissionCount = additionalPermissionEntries;
        for (Claim claim : claims.values())
            permissionCount += claim.publicPermissions == null ? 0 : claim.publicPermissions.size();
        long accessCount = additionalAccessEntries;
        for (Owner owner : owners.values())
            accessCount += owner.trusted.size() + owner.fullAccess.size();
        long claimCount = (long) claims.size() + additionalClaims;
        long ownerCount = (long) owners.size() + additionalOwners;
        long migrationCount = (long) migrationSources.size() + additionalMigrations;
        // Conservative size estimate that keeps the stored ledger below its byte ceiling.
        long estimatedBytes = claimCount * 300L + permissionCount * 32L
                + ownerCount * 1_200L + accessCount * 40L + migrationCount * 64L;
        if (claimCount > MAX_CLAIMS || ownerCount > MAX_OWNERS
                || migrationCount > MAX_MIGRATIONS || estimatedBytes > 24_000_000L)
            throw new IllegalArgumentException("The server's safe territory storage limit has been reached; ask an administrator to release unused territory.");
    }

    /**
     * Fills in a missing fullAccess set and missing per-chunk overrides with empty collections.
     * Any other bad entry throws IllegalArgumentException at the first failure. The method ends
     * with a capacity check and a forced index rebuild.
     */
    public void validate() {
        if (claims == null || owners == null || migrationSources == null
                || claims.size() > MAX_CLAIMS || owners.size() > MAX_OWNERS || migrationSources.size() > MAX_MIGRATIONS)
            throw new IllegalArgumentException("Invalid claims ledger size");
        for (Map.Entry<String, Owner> entry : owners.entrySet()) {
            Owner owner = entry.getValue();
            if (owner != null && owner.fullAccess == null)
                owner.fullAccess = new LinkedHashSet<>();
            // The map key must equal owner.key(). An admin owner must therefore sit under
            // ADMIN_OWNER_KEY, and any other owner under ownerKey, which itself throws for the
            // reserved id.
            if (owner == null || !entry.getKey().equals(owner.key()) || owner.name == null || owner.name.length() > 64
                    || owner.trusted == null || owner.trusted.size() > 256
                    || owner.fullAccess.size() > 256
                    || owner.claimLimit < -1 || owner.forceLimit < -1 || owner.extraClaimChunks < 0 || owner.extraClaimChunks > MAX_CLAIMS
                    || owner.color < 0 || owner.color > 0xFFFFFF)
                throw new IllegalArgumentException("Invalid claim owner");
            // UUID.fromString is called only to validate each entry; a malformed entry throws
            // IllegalArgumentException.
            for (String trusted : owner.trusted)
                UUID.fromString(trusted);
            for (String trusted : owner.fullAccess)
                UUID.fromString(trusted);
            validatePermissions(owner.publicPermissions, PLAYER_PERMISSIONS);
            validatePermissions(owner.memberPermissions, PLAYER_PERMISSIONS);
            validatePermissions(owner.environmentPermissions, ENVIRONMENT_PERMISSIONS);
            // Unboxing permission values with get is safe here, because validatePermissions has
            // already proved every key present and non-null.
            if (owner.admin && (!ADMIN_OWNER_ID.equals(owner.id) || owner.team || !owner.trusted.isEmpty()
                    || !owner.fullAccess.isEmpty()
                    || Set.of("build", "pvp", "skills").stream()
                            .anyMatch(permission -> owner.publicPermissions.get(permission)
                                    || owner.memberPermissions.get(permission))
                    || owner.environmentPermissions.containsValue(true)))
                throw new IllegalArgumentException("Invalid admin territory identity or mandatory policy");
        }
        for (Map.Entry<String, Claim> entry : claims.entrySet()) {
            Claim claim = entry.getValue();
            if (claim != null) {
                if (claim.publicPermissions == null) claim.publicPermissions = new TreeMap<>();
                // Per-chunk overrides may cover any subset of the player permissions but must not
                // hold nulls. Admin chunks may carry no overrides.
                if (!PLAYER_PERMISSIONS.containsAll(claim.publicPermissions.keySet())
                        || claim.publicPermissions.values().stream().anyMatch(Objects::isNull)
                        || claim.admin && !claim.publicPermissions.isEmpty())
                    throw new IllegalArgumentException("Invalid per-chunk public policy");
            }
            // Coordinates are chunk indices: 1,875,000 chunks is 30,000,000 blocks at 16 blocks
            // per chunk. A dimension such as "minecraft:overworld" matches the pattern.
            if (claim == null || !entry.getKey().equals(claim.key()) || !owners.containsKey(claim.owner)
                    || claim.admin != owners.get(claim.owner).admin
                    || claim.dimension == null || claim.dimension.length() > 100
                    || !claim.dimension.matches("[a-z0-9_.-]+:[a-z0-9/._-]+") || Math.abs((long) claim.x) > 1_875_000
                    || Math.abs((long) claim.z) > 1_875_000)
                throw new IllegalArgumentException("Invalid claimed chunk");
        }
        capacity(0, 0, 0, 0);
        // Clearing byOwner forces a rebuild even when the claim count is unchanged.
        byOwner = null;
        indexes();
    }

    private static void validatePermissions(Map<String, Boolean> values, Set<String> required) {
        // The key set must match exactly, so missing or extra permissions are both rejected.
        if (values == null || !values.keySet().equals(required) || values.values().stream().anyMatch(Objects::isNull))
            throw new IllegalArgumentException("Invalid protection policy");
    }
}
