/*
 * Immutable picture of the claims around a centre chunk for one player and team. It holds
 * per-chunk and per-owner views, usage limits, the ledger revision, a message and an operator
 * flag. Shorter constructors on the main record and on its nested records chain down to the full
 * form, filling omitted trailing fields with false, an empty map or an empty list, so callers can
 * leave them out.
 */
package com.chad.tensurachunks.model;

import java.util.List;
import java.util.Map;

public record ClaimsSnapshot(String dimension, int centerX, int centerZ, int radius, String player, String team,
        List<ClaimView> claims, List<OwnerView> owners, Limits limits, long revision, String message,
        boolean operator) {
    public ClaimsSnapshot(String dimension, int centerX, int centerZ, int radius, String player, String team,
            List<ClaimView> claims, List<OwnerView> owners, Limits limits, long revision, String message) {
        // The operator flag defaults to false when omitted.
        this(dimension, centerX, centerZ, radius, player, team, claims, owners, limits, revision, message, false);
    }

    public record ClaimView(String dimension, int x, int z, String owner, boolean team, String name, int color,
            boolean forced, boolean active, boolean manageable, boolean admin,
            Map<String, Boolean> publicPermissions) {
        public ClaimView(String dimension, int x, int z, String owner, boolean team, String name, int color,
                boolean forced, boolean active, boolean manageable, boolean admin) {
            // The per-chunk permissions default to an empty immutable map.
            this(dimension, x, z, owner, team, name, color, forced, active, manageable, admin, Map.of());
        }

        public ClaimView(String dimension, int x, int z, String owner, boolean team, String name, int color,
                boolean forced, boolean active, boolean manageable) {
            // The admin flag defaults to false and then chains to the 11-argument form, which
            // fills in empty permissions.
            this(dimension, x, z, owner, team, name, color, forced, active, manageable, false);
        }
    }

    public record OwnerView(String id, boolean team, String name, int color, List<String> trusted,
            Map<String, Boolean> publicPermissions, Map<String, Boolean> memberPermissions,
            Map<String, Boolean> environmentPermissions, boolean manageable, boolean admin,
            List<String> fullAccess) {
        public OwnerView(String id, boolean team, String name, int color, List<String> trusted,
                Map<String, Boolean> publicPermissions, Map<String, Boolean> memberPermissions,
                Map<String, Boolean> environmentPermissions, boolean manageable, boolean admin) {
            // When omitted, the full-access list is empty.
            this(id, team, name, color, trusted, publicPermissions, memberPermissions, environmentPermissions,
                    manageable, admin, List.of());
        }

        public OwnerView(String id, boolean team, String name, int color, List<String> trusted,
                Map<String, Boolean> publicPermissions, Map<String, Boolean> memberPermissions,
                Map<String, Boolean> environmentPermissions, boolean manageable) {
            // The admin flag defaults to false, and the full-access list then defaults to empty.
            this(id, team, name, color, trusted, publicPermissions, memberPermissions, environmentPermissions,
                    manageable, false);
        }
    }

    /**
     * Current counts and limits for personal and team territory, for both plain and forced chunks.
     */
    public record Limits(int personalClaims, int personalLimit, int personalForced, int personalForcedLimit,
            int teamClaims, int teamLimit, int teamForced, int teamForcedLimit) {}

    /**
     * Copies every field except the message, including operator. The lists are passed along rather
     * than copied.
     */
    public ClaimsSnapshot withMessage(String newMessage) {
        return new ClaimsSnapshot(dimension, centerX, centerZ, radius, player, team, claims, owners, limits, revision,
                newMessage, operator);
    }
}
