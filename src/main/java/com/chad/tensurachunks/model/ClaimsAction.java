/*
 * Immutable request for one claims operation. It carries an action name, a dimension, chunk
 * coordinates with an end corner, and category, permission, target and value fields whose use
 * depends on the action.
 */
package com.chad.tensurachunks.model;

public record ClaimsAction(String action, String dimension, int x, int z, int endX, int endZ, boolean team,
        String category, String permission, String target, boolean value) {
    public static final String CLAIM = "claim";
    public static final String CLAIM_NORMAL = "claim_normal";
    public static final String CLAIM_ADMIN = "claim_admin";

    public ClaimsAction claimType(boolean admin) {
        // An admin claim always has team forced to false. A normal claim keeps the request's team
        // flag.
        return new ClaimsAction(admin ? CLAIM_ADMIN : CLAIM_NORMAL, dimension, x, z, endX, endZ, !admin && team,
                category, permission, target, value);
    }

    public static ClaimsAction view(String dimension, int x, int z, int radius) {
        // The view radius is carried in endX, and the other fields are blank.
        return new ClaimsAction("view", dimension, x, z, radius, 0, false, "", "", "", false);
    }
}
