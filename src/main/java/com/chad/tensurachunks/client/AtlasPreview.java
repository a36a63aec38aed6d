/*
 * Draws a small read-only territory map into a GUI rectangle, centered on the player's chunk. It
 * uses the claim snapshot, cached terrain and boss markers held by ChunksClient. Each frame may
 * request a fresh radius-8 view, throttled by two static fields. Terrain, claim tiles, grid lines,
 * boss diamonds and the player marker are then drawn under one scissor, followed by a tooltip for
 * the chunk under the mouse. reset() clears the throttle so the next render requests immediately.
 */
package com.chad.tensurachunks.client;

import com.chad.tensurachunks.model.ClaimsSnapshot;
import com.chad.tensuraquests.client.QuestTheme;

import java.util.HashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

public final class AtlasPreview {
  /**
   * Time and view of the last request, shared by every call to render.
   */
  private static long requestedAt;
  private static ChunksClient.TerrainView requested;

  private AtlasPreview() {}

  public static void reset() { requested = null; requestedAt = 0; }
  private static long key(int x, int z) { return ((long) x << 32) | (z & 0xFFFFFFFFL); }

  /** Renders a cached, read-only territory map centered on the player's chunk. */
  public static void render(GuiGraphics g, int x, int y, int w, int h, int mx, int my) {
    // Rectangles under 10 pixels on either side draw nothing.
    if (w < 10 || h < 10) return;
    var mc = Minecraft.getInstance();
    g.fill(x, y, x + w, y + h, 0xE006111F);
    QuestTheme.rim(g, x, y, w, h, 0xFF33577C);
    // With no player or level, only a prompt is shown and no view is requested.
    if (mc.player == null || mc.level == null) {
      QuestTheme.center(g, QuestTheme.body("Enter the world to read your atlas."), x + w / 2, y + h / 2, QuestTheme.MUTED);
      return;
    }
    var dimension = mc.level.dimension().location().toString();
    int centerX = mc.player.chunkPosition().x, centerZ = mc.player.chunkPosition().z;
    // Pixels per chunk, never below 5. Otherwise 17 chunks fit across the longer side, matching
    // the 2×8+1 request; w = 340 gives 20.
    double scale = Math.max(5.0, Math.max(w, h) / 17.0);
    // The view is centered on the middle of the player's chunk.
    double viewX = centerX + 0.5, viewZ = centerZ + 0.5;
    var desired = new ChunksClient.TerrainView(dimension, centerX, centerZ, 8);
    long now = System.currentTimeMillis();
    // Re-requests every 2 s regardless. A different chunk or dimension may re-request after 250
    // ms.
    if (requested == null || now - requestedAt >= 2_000 || (!desired.equals(requested) && now - requestedAt >= 250)) {
      requestedAt = now; requested = desired; ChunksClient.requestView(dimension, centerX, centerZ, 8); ChunksClient.terrainRequester.accept(desired);
    }
    var claims = new HashMap<Long, ClaimsSnapshot.ClaimView>();
    var snapshot = ChunksClient.state;
    // Only claims from a snapshot of the current dimension are drawn; a snapshot from another
    // dimension contributes nothing.
    if (snapshot != null && snapshot.dimension().equals(dimension)) for (var claim : snapshot.claims()) claims.put(key(claim.x(), claim.z()), claim);
    // The scissor is inset one pixel so drawing stays inside the rim.
    g.enableScissor(x + 1, y + 1, x + w - 1, y + h - 1);
    var terrain = ChunksClient.terrain;
    if (terrain != null && terrain.view().dimension().equals(dimension)) {
      var view = terrain.view();
      // The terrain image's top-left corner is the view's minimum chunk (x − radius), offset from
      // the rectangle's center.
      double ox = x + w / 2.0 + (view.x() - view.radius() - viewX) * scale;
      double oz = y + h / 2.0 + (view.z() - view.radius() - viewZ) * scale;
      // The terrain image is sized to cover all 2r+1 chunks.
      int span = (int) Math.ceil((view.radius() * 2 + 1) * scale);
      AtlasSkin.terrain(g, terrain, (int) Math.floor(ox), (int) Math.floor(oz), span, span);
      g.fill(x, y, x + w, y + h, 0x33051020);
    }
    // The inclusive chunk range that reaches half the width and height from the view center.
    int minX = (int) Math.floor(viewX - w / 2.0 / scale), maxX = (int) Math.floor(viewX + w / 2.0 / scale);
    int minZ = (int) Math.floor(viewZ - h / 2.0 / scale), maxZ = (int) Math.floor(viewZ + h / 2.0 / scale);
    for (int chunkX = minX; chunkX <= maxX; chunkX++) for (int chunkZ = minZ; chunkZ <= maxZ; chunkZ++) {
      // Both edges come from chunk boundaries, so neighboring tiles share edges without gaps.
      int left = (int) (x + w / 2.0 + (chunkX - viewX) * scale), top = (int) (y + h / 2.0 + (chunkZ - viewZ) * scale);
      int right = (int) (x + w / 2.0 + (chunkX + 1 - viewX) * scale), bottom = (int) (y + h / 2.0 + (chunkZ + 1 - viewZ) * scale);
      var claim = claims.get(key(chunkX, chunkZ));
      if (claim != null) {
        // Alpha bits are ORed onto the claim color: 0x60 for the fill and 0xA0 for the rim.
        g.fill(left + 1, top + 1, right, bottom, 0x60000000 | claim.color());
        QuestTheme.rim(g, left, top, right - left, bottom - top, 0xA0000000 | claim.color());
        if (claim.forced()) QuestTheme.diamond(g, (left + right) / 2f, (top + bottom) / 2f, 3f, QuestTheme.GOLD);
      }
      // Each tile draws only its top and left lines; the neighbors supply the rest of the grid.
      g.fill(left, top, right, top + 1, 0x40486A88); g.fill(left, top, left + 1, bottom, 0x40486A88);
    }
    for (var boss : ChunksClient.bossMarkers) if (boss.dimension().equals(dimension)) {
      // Boss block coordinates are divided by 16 to get chunk units before the same mapping is
      // applied.
      QuestTheme.diamond(g, (float) (x + w / 2.0 + (boss.x() / 16.0 - viewX) * scale), (float) (y + h / 2.0 + (boss.z() / 16.0 - viewZ) * scale), 4f, 0xFF000000 | boss.color());
    }
    float px = (float) (x + w / 2.0 + (mc.player.getX() / 16.0 - viewX) * scale);
    float py = (float) (y + h / 2.0 + (mc.player.getZ() / 16.0 - viewZ) * scale);
    QuestTheme.disc(g, px, py, 4f, 0xCC071320); QuestTheme.disc(g, px, py, 2f, QuestTheme.WHITE); QuestTheme.ring(g, px, py, 4f, 0.8f, QuestTheme.CYAN);
    QuestTheme.text(g, QuestTheme.body("N ↑"), x + 5, y + 5, QuestTheme.WHITE);
    g.disableScissor();
    // Strict bounds exclude the rectangle's border pixels.
    if (mx > x && mx < x + w && my > y && my < y + h) {
      // Inverts the tile mapping to find the chunk under the mouse.
      int cx = (int) Math.floor(viewX + (mx - x - w / 2.0) / scale), cz = (int) Math.floor(viewZ + (my - y - h / 2.0) / scale);
      var claim = claims.get(key(cx, cz));
      g.renderTooltip(mc.font, QuestTheme.body("Chunk " + cx + ", " + cz + " · " + (claim == null ? "Wilderness" : claim.name() + " · " + AtlasSkin.tr(claim.admin() ? "admin.locked" : claim.team() ? "team" : "personal"))), mx, my);
    }
  }
}
