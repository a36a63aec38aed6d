/*
 * Holds map math and status parsing that do not depend on the Minecraft client. Chunk coordinates
 * are packed into long keys, and every map passed in must be filled with the same key(x, z)
 * packing. territories turns a key-to-claim map into border segments plus one label anchor per
 * connected owner region. message maps server status strings to translation keys. PendingClaim
 * records a queued rectangle until a newer snapshot shows every chunk with the expected owner.
 */
package com.chad.tensurachunks.client;

import com.chad.tensurachunks.model.ClaimsSnapshot;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.regex.Pattern;

/** Pure atlas math and text recognition; it has no Minecraft client dependency. */
public final class AtlasPresentation {
  public static final String ADMIN_OWNER = "00000000-0000-0000-0000-000000000000";
  private AtlasPresentation() {}

  public static long key(int x, int z) {
    // x fills the high 32 bits. z is masked so a negative value does not sign-extend over x;
    // key(1, -1) is 0x00000001FFFFFFFF.
    return ((long) x << 32) | (z & 0xFFFFFFFFL);
  }

  public static float smooth(double value, double from, double to) {
    // Smoothstep: value is normalized to 0..1 between from and to, then 3x² − 2x³ is applied. For
    // example, smooth(2.5, 0, 10) gives x = 0.25 and a result of 0.15625.
    float x = (float) Math.clamp((value - from) / (to - from), 0, 1);
    return x * x * (3 - 2 * x);
  }

  public static float easeOut(double value) {
    value = Math.clamp(value, 0, 1);
    // Cubic ease-out: easeOut(0.5) = 1 - 0.125 = 0.875.
    return 1 - (float) Math.pow(1 - value, 3);
  }

  /** Converts tile colors to a moonlit palette. Alpha is preserved. */
  public static int night(int argb) {
    // Fully transparent pixels are returned untouched.
    if (argb >>> 24 == 0) return argb;
    // Red is read from the lowest byte and blue from bits 16–23, and they are written back in
    // those same positions.
    double r = argb & 255, g = (argb >>> 8) & 255, b = (argb >>> 16) & 255;
    double y = 0.2126 * r + 0.7152 * g + 0.0722 * b;
    // Each channel keeps 52% of its distance from luma, then everything is scaled to 60%.
    r = (y + (r - y) * 0.52) * 0.60;
    g = (y + (g - y) * 0.52) * 0.60;
    b = (y + (b - y) * 0.52) * 0.60;
    // Darkness is 1 for black and 0 at luma 190 or above; luma 95 gives 0.5.
    double darkness = 1.0 - Math.min(1.0, y / 190.0);
    // Dark colors are pulled toward (16, 44, 72), and blue is lifted by a further 8.
    r += (16 - r) * darkness * 0.42;
    g += (44 - g) * darkness * 0.40;
    b += (72 - b) * darkness * 0.34 + 8;
    return (argb & 0xFF000000) | channel(r) | (channel(g) << 8) | (channel(b) << 16);
  }

  private static int channel(double value) { return Math.clamp(Math.round(value), 0, 255); }

  public static boolean same(ClaimsSnapshot.ClaimView a, ClaimsSnapshot.ClaimView b) {
    // Name and color are ignored. Null on either side counts as different, so chunks beside
    // unclaimed ground get a border.
    return a != null && b != null && a.admin() == b.admin() && a.team() == b.team() && a.owner().equals(b.owner());
  }

  /** True when the selection covers at most 256 chunks and every one of them is an admin claim. */
  public static boolean adminSelection(Map<Long, ClaimsSnapshot.ClaimView> claims, int x0, int z0, int x1, int z1) {
    // Long arithmetic keeps extreme int spans from overflowing. A 16×16 box (256) passes, while
    // 17×16 (272) is rejected before any lookup.
    long width = Math.abs((long) x0 - x1) + 1, depth = Math.abs((long) z0 - z1) + 1;
    if (width > 256 || depth > 256 || width * depth > 256) return false;
    for (long x = Math.min(x0, x1); x <= Math.max(x0, x1); x++) for (long z = Math.min(z0, z1); z <= Math.max(z0, z1); z++) {
      var claim = claims.get(key((int) x, (int) z));
      if (claim == null || !claim.admin()) return false;
    }
    return true;
  }

  public record Edge(int x0, int z0, int x1, int z1, int color, boolean manageable) {}
  public record Region(String name, int color, boolean manageable, int x, int z, int span, boolean admin) {
    public Region(String name, int color, boolean manageable, int x, int z, int span) { this(name, color, manageable, x, z, span, false); }
  }
  public record Territories(List<Edge> edges, List<Region> regions) {}

  /** Computes continuous boundary segments and one label anchor per connected owner region. */
  public static Territories territories(Map<Long, ClaimsSnapshot.ClaimView> claims) {
    var edges = new ArrayList<Edge>();
    var regions = new ArrayList<Region>();
    var seen = new HashSet<Long>();
    for (var claim : claims.values()) {
      int x = claim.x(), z = claim.z();
      // Each side whose neighbor belongs to another owner yields one segment. Top, right, bottom
      // and left run clockwise with z pointing down.
      if (!same(claims.get(key(x, z - 1)), claim)) edges.add(new Edge(x, z, x + 1, z, claim.color(), claim.manageable()));
      if (!same(claims.get(key(x + 1, z)), claim)) edges.add(new Edge(x + 1, z, x + 1, z + 1, claim.color(), claim.manageable()));
      if (!same(claims.get(key(x, z + 1)), claim)) edges.add(new Edge(x + 1, z + 1, x, z + 1, claim.color(), claim.manageable()));
      if (!same(claims.get(key(x - 1, z)), claim)) edges.add(new Edge(x, z + 1, x, z, claim.color(), claim.manageable()));
      // Every claim emits its edges, but only the first claim reached in a region starts a flood
      // fill; the rest skip here.
      if (!seen.add(key(x, z))) continue;
      // Breadth-first fill over the four neighbors, grouping x values per row z in sorted sets.
      var queue = new ArrayDeque<ClaimsSnapshot.ClaimView>(); queue.add(claim);
      var rows = new TreeMap<Integer, TreeSet<Integer>>();
      while (!queue.isEmpty()) {
        var current = queue.remove();
        rows.computeIfAbsent(current.z(), ignored -> new TreeSet<>()).add(current.x());
        for (var d : new int[][]{{-1,0},{1,0},{0,-1},{0,1}}) {
          var next = claims.get(key(current.x() + d[0], current.z() + d[1]));
          // seen.add both tests and marks, so each chunk is queued at most once.
          if (same(next, claim) && seen.add(key(next.x(), next.z()))) queue.add(next);
        }
      }
      int bx = x, bz = z, span = 0;
      // Only the smallest-z row is scanned, so the label sits on the longest unbroken run of the
      // region's northernmost row. Row {2, 3, 5, 6, 7} gives span 3 at x = 5.
      for (var row : List.of(rows.firstEntry())) {
        int start = 0, previous = Integer.MIN_VALUE;
        for (int value : row.getValue()) {
          // A run restarts on the first value or after any gap.
          if (previous == Integer.MIN_VALUE || value != previous + 1) start = value;
          // A strict comparison keeps the earliest run on ties.
          if (value - start + 1 > span) { span = value - start + 1; bx = start; bz = row.getKey(); }
          previous = value;
        }
      }
      // The region takes the name and color of the claim that started its fill.
      regions.add(new Region(claim.name(), claim.color(), claim.manageable(), bx, bz, span, claim.admin()));
    }
    return new Territories(List.copyOf(edges), List.copyOf(regions));
  }

  public record Message(boolean confirmed, String key, String count, String dimension, String raw) {}
  /**
   * Matches strings such as "claim 12 chunk(s) in minecraft:overworld.", capturing the action, the
   * count and the dimension.
   */
  private static final Pattern CHANGE = Pattern.compile("^(claim|claim_normal|claim_admin|unclaim|load|unload) (\\d+) chunk\\(s\\) in ([a-z0-9_./:-]+)\\.$");

  public static Message message(String raw) {
    var matcher = CHANGE.matcher(raw);
    if (matcher.matches()) {
      // claim_normal folds into status.claim, while claim_admin keeps its own key.
      var action = matcher.group(1).equals("claim_normal") ? "claim" : matcher.group(1);
      return new Message(true, "status." + action, matcher.group(2), matcher.group(3), "");
    }
    // An in-progress notice, so it is not marked confirmed.
    if (raw.equals("Applying selection…")) return new Message(false, "status.applying", "", "", "");
    var key = switch (raw) {
      case "Territory renamed." -> "status.renamed";
      case "Territory color updated." -> "status.color";
      case "Player trusted." -> "status.trusted";
      case "Trust removed." -> "status.untrusted";
      default -> "";
    };
    if (!key.isEmpty()) return new Message(true, key, "", "", "");
    // Any "Updated … ." line maps to a single generic permission key.
    if (raw.startsWith("Updated ") && raw.endsWith(".")) return new Message(true, "status.permission", "", "", "");
    // Unrecognized text comes back unconfirmed, with an empty key and the original string for
    // verbatim display.
    return new Message(false, "", "", "", raw);
  }

  /** An accepted mutation is confirmed only by a later snapshot containing every queued chunk. */
  public record PendingClaim(long revision, String dimension, String owner, boolean team,
      int x0, int z0, int x1, int z1, int countBefore, boolean admin) {
    public PendingClaim(long revision, String dimension, String owner, boolean team, int x0, int z0, int x1, int z1, int countBefore) {
      this(revision, dimension, owner, team, x0, z0, x1, z1, countBefore, false);
    }
    public boolean confirmed(long currentRevision, String currentDimension, Map<Long, ClaimsSnapshot.ClaimView> claims) {
      // Needs a revision strictly newer than the one recorded at queue time, in the same
      // dimension.
      if (currentRevision <= revision || !dimension.equals(currentDimension)) return false;
      // Corners are expected ordered (x0 ≤ x1, z0 ≤ z1); count and contains rely on the same
      // ordering.
      for (int x = x0; x <= x1; x++) for (int z = z0; z <= z1; z++) {
        var claim = claims.get(key(x, z));
        // One chunk that is missing, or that differs in admin flag, owner string or team flag,
        // fails the whole rectangle.
        if (claim == null || claim.admin() != admin || !claim.owner().equals(owner) || claim.team() != team) return false;
      }
      return true;
    }
    /**
     * For example, x 0..2 by z 5..6 gives 3 × 2 = 6.
     */
    public int count() { return (x1 - x0 + 1) * (z1 - z0 + 1); }
    public boolean contains(int x, int z) { return x >= x0 && x <= x1 && z >= z0 && z <= z1; }
  }
}
