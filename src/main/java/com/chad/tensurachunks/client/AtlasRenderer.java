/*
 * Renders the chunks screen as a stack of timed layers. render is the per-frame entry point: it
 * draws the heading, then either the map with the ownership ledger or the access panel, and always
 * the footer. claimChoice and tooltip are separate public entry points that the caller draws on
 * top. Each layer has its own window of the screen's opening() or claiming() progress, passed
 * through AtlasPresentation.smooth, so elements appear in sequence. Data comes from ChunksScreen
 * fields and from the static ChunksClient terrain, bossMarkers and lastMessage, and every drawing
 * call goes through AtlasSkin, QuestStroke and QuestType.
 */
package com.chad.tensurachunks.client;

import com.chad.tensurachunks.model.ClaimsSnapshot;
import com.chad.tensuraquests.client.QuestStroke;
import com.chad.tensuraquests.client.QuestStyleSettings;
import com.chad.tensuraquests.client.QuestType;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.Locale;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** Draws the chunk map, the ownership ledger and the access tab of the chunks screen. */
public final class AtlasRenderer {
    /**
     * The map spans x 16 to 728 and y 86 to 500: MAP_RIGHT is its right edge, so the drawn
     * width is 712. SCREEN_WIDTH pairs with a 540 px height.
     */
    private static final float CONTENT_X = 16, MAP_RIGHT = 728, SCREEN_WIDTH = 960;

    /**
     * Holds only static drawing methods, so it is never instantiated.
     */
    private AtlasRenderer() { }

    /**
     * Vertical gradient from NAVY at the top to a darker navy at the bottom, covering the whole
     * given area; it paints over anything drawn earlier, so it belongs before the other layers.
     */
    public static void backdrop(GuiGraphics g, int width, int height) {
        g.fillGradient(0, 0, width, height, AtlasSkin.NAVY, 0xFF061324);
    }

    /**
     * Shorthands for AtlasSkin.fitted in the body and title faces, so callers pass only text, box
     * and colour; the last two arguments are the same for every call.
     */
    private static void body(GuiGraphics g, String text, float x, float y, float w, float h, int color) {
        AtlasSkin.fitted(g, QuestType.Face.BODY, text, x, y, w, h, 0F, color, 0xFFFFFFFF);
    }
    private static void title(GuiGraphics g, String text, float x, float y, float w, float h, int color) {
        AtlasSkin.fitted(g, QuestType.Face.TITLE, text, x, y, w, h, 0F, color, 0xFFFFFFFF);
    }
    /**
     * Accepts doubles so that screenX and screenZ results can be passed straight in; it narrows
     * them to float for QuestStroke.
     */
    private static void line(GuiGraphics g, double x0, double y0, double x1, double y1, float t, int c) {
        QuestStroke.line(g, (float) x0, (float) y0, (float) x1, (float) y1, t, c);
    }

    public static void render(GuiGraphics g, ChunksScreen screen, int mouseX, int mouseY) {
        float opening = screen.opening();
        // Heading fade is taken from the window 0 to 0.25 of opening, so the title settles well
        // before the map and ledger, which use later windows.
        float fade = AtlasPresentation.smooth(opening, 0, 0.25);
        AtlasSkin.fitted(g, QuestType.Face.DISPLAY, AtlasSkin.tr("title"), CONTENT_X, 25, 920, 20, 3.2F,
            AtlasSkin.alpha(AtlasSkin.WHITE, fade), 0xFFFFFFFF);
        body(g, AtlasSkin.tr("subtitle"), CONTENT_X, 47, 900, 8.2F, AtlasSkin.alpha(AtlasSkin.SILVER, fade));
        // The heading rule runs from x 16 to 944 at y 77, just above the map's top edge at 86.
        AtlasSkin.rule(g, CONTENT_X, 944, 77, AtlasSkin.STEEL, 0.5F * fade, 0.05F * fade, 0.6F);
        // Tab 0 shows the map with the ledger beside it; any other tab value shows the access
        // panel. The footer below is drawn for both.
        if (screen.tab == 0) {
            map(g, screen, mouseX, mouseY);
            ledger(g, screen);
        } else {
            access(g, screen);
        }
        footer(g, screen);
    }

    /* Dialog asking whether the selection is claimed normally or as locked admin land. */
    public static void claimChoice(GuiGraphics g, ChunksScreen screen) {
        // A translucent full-screen wash dims whatever was drawn beneath the dialog.
        AtlasSkin.rect(g, 0, 0, SCREEN_WIDTH, AtlasLayout.H, 0xCD020A18);
        // The panel is centred horizontally: 254 + 452 + 254 = 960. Inside it sit two 194 px
        // columns at x + 24 and x + 234, leaving a 16 px gap and a 24 px right margin (234 + 194 +
        // 24 = 452).
        float x = 254, y = 145, w = 452, h = 267;
        AtlasSkin.panel(g, x, y, w, h, 0, true, false, false, 1);
        title(g, AtlasSkin.tr("claim.choice.title"), x + 24, y + 26, w - 48, 22, AtlasSkin.WHITE);
        body(g, AtlasSkin.tr("claim.choice.selection", screen.selectionCount()), x + 24, y + 46,
            w - 48, 9, AtlasSkin.SILVER);
        AtlasSkin.rule(g, x + 24, x + w - 24, y + 62, AtlasSkin.STEEL, 0.7F, 0, 0.8F);
        // Heading of the left column follows whether the screen is in team or personal mode.
        title(g, AtlasSkin.tr(screen.team ? "claim.choice.team" : "claim.choice.personal"),
            x + 24, y + 83, 194, 16, AtlasSkin.ICE);
        // Option descriptions wrap to at most 5 lines each, 11 px apart, which keeps them above
        // the cancel tip at y + 223.
        paragraph(g, AtlasSkin.tr("claim.choice.normal"), x + 24, y + 102, 194, 8.5F, AtlasSkin.SILVER, 5);
        title(g, AtlasSkin.tr("claim.choice.admin"), x + 234, y + 83, 194, 16, 0xFFD2B67E);
        paragraph(g, AtlasSkin.tr("claim.choice.locked"), x + 234, y + 102, 194, 8.5F, AtlasSkin.WHITE, 5);
        body(g, AtlasSkin.tr("claim.choice.cancel.tip"), x + 24, y + 223, w - 48, 8, AtlasSkin.SOFT);
    }

    /**
     * Draws the map area. Clipped content goes inside try/finally, and the frame, corner diamonds
     * and chrome come after unclip. Within the clip, layers are drawn back to front: background
     * and hatch, terrain, reveal cover, grid, territory, selection, hover outline, boss markers,
     * then the player marker.
     */
    private static void map(GuiGraphics g, ChunksScreen screen, int mouseX, int mouseY) {
        float opening = screen.opening();
        // Territory fills and borders use the late window 0.55 to 0.95 of opening, so land appears
        // only after the frame and terrain.
        float surface = AtlasPresentation.smooth(opening, 0.55, 0.95);
        Minecraft minecraft = Minecraft.getInstance();
        AtlasSkin.clip(g, CONTENT_X, 86, MAP_RIGHT, 500);
        // The finally block makes sure unclip runs even if a draw call throws, so a scissor never
        // leaks into later screens.
        try {
            AtlasSkin.rect(g, CONTENT_X, 86, MAP_RIGHT, 500, 0xFF06101C);
            // Diagonal hatch: each line climbs from y 500 to y 86 while moving 414 px right, which
            // equals the map's height, so the lines sit at 45 degrees. Offsets start at -414 so
            // that lines entering from the left of the map still cross its lower-left corner; they
            // are 9 px apart.
            for (int offset = -414; offset < (int) (MAP_RIGHT - CONTENT_X); offset += 9) {
                line(g, CONTENT_X + offset, 500, CONTENT_X + offset + 414, 86, 0.5F, AtlasSkin.alpha(AtlasSkin.STEEL, 0.06F));
            }
            ChunksClient.Terrain terrain = ChunksClient.terrain;
            // Terrain is drawn only when the cached view belongs to the dimension shown on the
            // screen.
            if (terrain != null && terrain.view().dimension().equals(screen.dimension)) {
                ChunksClient.TerrainView view = terrain.view();
                int size = view.radius() * 2 + 1;
                // Pixel bounds of the terrain square. The far edges use +1 because screenX(n) is
                // the left edge of chunk n; floor and ceil round outward so no partial pixel is
                // left uncovered. For radius 2 around chunk x 10, chunks 8 to 12 span screenX(8)
                // to screenX(13).
                int left = (int) Math.floor(screen.screenX(view.x() - view.radius()));
                int top = (int) Math.floor(screen.screenZ(view.z() - view.radius()));
                int right = (int) Math.ceil(screen.screenX(view.x() + view.radius() + 1));
                int bottom = (int) Math.ceil(screen.screenZ(view.z() + view.radius() + 1));
                AtlasSkin.terrain(g, terrain, left, top, right - left, bottom - top);
            }
            float cover = screen.landOpening();
            // The reveal cover is drawn only while landOpening is below 0.85 and there is terrain
            // in this dimension to uncover.
            if (cover < 0.85 && terrain != null && terrain.view().dimension().equals(screen.dimension)) {
                // Default ring centre is the map's middle: (16 + 728) / 2 = 372 and (86 + 500) / 2
                // = 293. It moves to the player when the player is in the shown dimension.
                double ringX = 372, ringZ = 293;
                if (minecraft.player != null && minecraft.level != null && minecraft.level.dimension().location().toString().equals(screen.dimension)) {
                    // Player block coordinates divided by 16 give chunk units, which is what
                    // screenX and screenZ take.
                    ringX = screen.screenX(minecraft.player.getX() / 16);
                    ringZ = screen.screenZ(minecraft.player.getZ() / 16);
                }
                // cover is shifted and scaled so that 0.1 maps to 0 and 0.8 maps to 1 before
                // easing.
                double collapse = AtlasPresentation.easeOut((cover - 0.1) / 0.7);
                // Reach is scaled by the map diagonal, hypot(712, 414), about 824 px. A ring
                // centred anywhere inside the map therefore reaches every corner at full collapse.
                double reach = collapse * Math.hypot(MAP_RIGHT - CONTENT_X, 414);
                // Only the chunk columns and rows that fall inside the map rectangle are visited.
                int ox = screen.chunkX(CONTENT_X), ex = screen.chunkX(MAP_RIGHT);
                int oz = screen.chunkZ(86), ez = screen.chunkZ(500);
                for (int chunkX = ox; chunkX <= ex; chunkX++) {
                    for (int chunkZ = oz; chunkZ <= ez; chunkZ++) {
                        // Distance is measured from each chunk's centre, which is why 0.5 is
                        // added, to the ring centre.
                        double distance = Math.hypot(screen.screenX(chunkX + 0.5) - ringX, screen.screenZ(chunkZ + 0.5) - ringZ);
                        /* Terrain stays covered until the ring expanding from the player reaches the chunk. */
                        float exposed = AtlasPresentation.smooth(reach - distance, -screen.cell * 0.7, screen.cell * 0.7);
                        float hide = 1 - exposed;
                        // Chunks that are almost fully exposed are skipped rather than drawn as
                        // invisible rectangles.
                        if (hide <= 0.003F) {
                            continue;
                        }
                        AtlasSkin.rect(g, (float) screen.screenX(chunkX), (float) screen.screenZ(chunkZ),
                            (float) screen.screenX(chunkX + 1), (float) screen.screenZ(chunkZ + 1), AtlasSkin.alpha(0xFF06101C, hide));
                    }
                }
            }
            // Grid strength is 0 at a 6 px cell or smaller and reaches its cap of 0.11 at 24 px or
            // larger, so grid lines fade out as the map zooms out.
            float gridFade = (float) Math.clamp((screen.cell - 6) / 18, 0, 1) * 0.11F;
            if (gridFade > 0.01F) {
                // lastX and lastZ are one past the last visible chunk so the far edge of that
                // chunk also gets a line.
                int firstX = screen.chunkX(CONTENT_X), lastX = screen.chunkX(MAP_RIGHT) + 1;
                int firstZ = screen.chunkZ(86), lastZ = screen.chunkZ(500) + 1;
                for (int x = firstX; x <= lastX; x++) {
                    line(g, screen.screenX(x), 86, screen.screenX(x), 500, 0.5F, AtlasSkin.alpha(AtlasSkin.SILVER, gridFade));
                }
                for (int z = firstZ; z <= lastZ; z++) {
                    line(g, CONTENT_X, screen.screenZ(z), MAP_RIGHT, screen.screenZ(z), 0.5F, AtlasSkin.alpha(AtlasSkin.SILVER, gridFade));
                }
            }
            // Territory comes after the grid so fills cover it, and before selection and markers
            // so those stay on top.
            territory(g, screen, surface);
            if (screen.selection) {
                selection(g, screen);
            }
            // The hover outline appears only while the user is neither dragging a selection nor
            // panning, the mouse is inside the map, and opening has passed 1.3, which is where the
            // player landing pulse ends.
            if (!screen.selecting && !screen.panning && screen.inMap(mouseX, mouseY) && opening > 1.3) {
                // chunkX and chunkZ snap the mouse to its chunk, and screenX and screenZ turn that
                // chunk back into its top-left pixel.
                float cx = (float) screen.screenX(screen.chunkX(mouseX)), cz = (float) screen.screenZ(screen.chunkZ(mouseY));
                AtlasSkin.border(g, cx + 0.5F, cz + 0.5F, cx + (float) screen.cell - 0.5F, cz + (float) screen.cell - 0.5F, 0.8F, AtlasSkin.alpha(AtlasSkin.WHITE, 0.55F));
            }
            for (ChunksClient.BossMarker boss : ChunksClient.bossMarkers) {
                if (!boss.dimension().equals(screen.dimension)) {
                    continue;
                }
                // Boss positions are block coordinates; dividing by 16.0 keeps the fraction so the
                // marker sits at the exact spot inside its chunk.
                float x = (float) screen.screenX(boss.x() / 16.0), z = (float) screen.screenZ(boss.z() / 16.0);
                // The marker colour is stored as RGB, so the alpha byte is forced to opaque before
                // drawing.
                int accent = 0xFF000000 | boss.color();
                AtlasSkin.glow(g, x, z, 8, accent, 0.3F);
                AtlasSkin.diamond(g, x, z, 4.5F, AtlasSkin.NAVY);
                AtlasSkin.diamondLine(g, x, z, 4.5F, 0.9F, accent);
                AtlasSkin.diamond(g, x, z, 1.6F, accent);
            }
            if (minecraft.player != null && minecraft.level != null
                    && minecraft.level.dimension().location().toString().equals(screen.dimension)) {
                float x = (float) screen.screenX(minecraft.player.getX() / 16), z = (float) screen.screenZ(minecraft.player.getZ() / 16);
                // The landing pulse covers opening 0.93 to 1.3. The ring grows from 5 to 27 px
                // while fading, and it is drawn only strictly inside that window.
                float landing = AtlasPresentation.smooth(opening, 0.93, 1.3);
                if (landing > 0 && landing < 1) {
                    QuestStroke.arc(g, x, z, 5 + landing * 22, 0, Math.PI * 2, 1, AtlasSkin.alpha(AtlasSkin.WHITE, 0.7F * (1 - landing)));
                }
                AtlasSkin.glow(g, x, z, 13, AtlasSkin.ICE, 0.14F);
                AtlasSkin.disc(g, x, z, 6, AtlasSkin.alpha(AtlasSkin.NAVY, 0.85F));
                QuestStroke.arc(g, x, z, 6, 0, Math.PI * 2, 0.9F, AtlasSkin.ICE);
                // The pose is pushed and popped in try/finally so the rotation applies only to the
                // arrow and never to later drawing.
                g.pose().pushPose();
                try {
                    g.pose().translate(x, z, 0);
                    // The arrow polygon points up at rest, with its tip at y -4.2. Minecraft yaw 0
                    // faces +Z, which is down on this map, so adding 180 degrees turns the tip
                    // toward the player's facing.
                    g.pose().mulPose(Axis.ZP.rotationDegrees(minecraft.player.getYRot() + 180));
                    AtlasSkin.poly(g, new float[]{0, -4.2F, 3, 2.8F, 0, 1.4F, -3, 2.8F}, AtlasSkin.WHITE);
                } finally {
                    g.pose().popPose();
                }
            }
        } finally {
            AtlasSkin.unclip(g);
        }
        // The frame is drawn after unclip so its stroke is not cut by the scissor; it fades in
        // with the ease over opening 0 to 0.35.
        AtlasSkin.chamferLine(g, CONTENT_X, 86, MAP_RIGHT - CONTENT_X, 500 - 86, 6, 0.9F,
            AtlasSkin.alpha(AtlasSkin.STEEL, 0.9F * AtlasPresentation.easeOut(opening / 0.35)));
        // One small diamond is placed at each of the four map corners, (16, 86), (16, 500), (728,
        // 86) and (728, 500).
        for (float x : new float[]{CONTENT_X, MAP_RIGHT}) {
            for (float y : new float[]{86, 500}) {
                AtlasSkin.diamondLine(g, x, y, 2.2F, 0.7F, AtlasSkin.alpha(AtlasSkin.ICE, 0.8F * AtlasPresentation.easeOut(opening / 0.35)));
            }
        }
        // Rulers, compass and scale bar use the window 0.4 to 0.7 of opening.
        chrome(g, screen, AtlasPresentation.smooth(opening, 0.4, 0.7));
    }

    /**
     * opening here is the map's surface progress, not the raw screen opening. Chunk fills and
     * forced emblems are drawn first, then border edges, then region labels, then the fresh-claim
     * outline trace on top.
     */
    private static void territory(GuiGraphics g, ChunksScreen screen, float opening) {
        // claiming() progress drives the fresh-claim fade-in, the outline trace and the expanding
        // ring below; those effects stop once it reaches 1.3.
        float draw = screen.claiming();
        for (ClaimsSnapshot.ClaimView claim : screen.claims.values()) {
            float x = (float) screen.screenX(claim.x()), z = (float) screen.screenZ(claim.z());
            float size = (float) screen.cell;
            // Claims whose cell lies entirely outside the map rectangle are skipped.
            if (x + size < CONTENT_X || x > MAP_RIGHT || z + size < 86 || z > 500) {
                continue;
            }
            // Fills are deliberately faint, at 0.22 of the surface progress, so terrain stays
            // readable beneath them.
            float alpha = 0.22F * opening;
            /* Chunks of the fresh claim fade in; all other claims are drawn at full strength. */
            if (screen.freshClaim != null && screen.freshClaim.contains(claim.x(), claim.z()) && draw < 1.3) {
                alpha *= AtlasPresentation.smooth(draw, 0.3, 0.7);
            }
            AtlasSkin.rect(g, x, z, x + size, z + size, AtlasSkin.alpha(0xFF000000 | claim.color(), alpha));
            // The padlock is drawn only when cells are at least 12 px, anchored 5 px in from the
            // cell's top-right corner.
            if (claim.admin() && size >= 12) {
                float bx = x + size - 5, by = z + 5;
                int fixed = AtlasSkin.alpha(0xFFD2B67E, opening);
                AtlasSkin.border(g, bx - 2, by, bx + 2, by + 3, 0.7F, fixed);
                QuestStroke.arc(g, bx, by, 1.5F, Math.PI, Math.PI * 2, 0.7F, fixed);
            }
            if (claim.forced()) {
                // The emblem is a quarter of the cell, capped at 4 px; a 12 px cell gives 3.
                float cx = x + size / 2, cz = z + size / 2, emblem = Math.min(4, size / 4);
                int stationary = claim.active() ? AtlasSkin.ICE : AtlasSkin.STEEL;
                // The pulse is a sine of time with a period of about 3.1 s. Adding claim.x shifts
                // its phase per column, so neighbouring chunks do not beat together. Reduced
                // motion holds it at 0.
                float pulse = !QuestStyleSettings.reducedMotion() ? (float) Math.sin(Util.getMillis() / 500.0 + claim.x()) : 0;
                if (claim.active()) {
                    AtlasSkin.glow(g, cx, cz, 7, AtlasSkin.ICE, (0.16F + 0.06F * pulse) * opening);
                }
                AtlasSkin.diamond(g, cx, cz, emblem, AtlasSkin.alpha(AtlasSkin.NAVY, 0.8F * opening));
                AtlasSkin.diamondLine(g, cx, cz, emblem, 0.7F, AtlasSkin.alpha(stationary, opening));
                /* The inner diamond is lit only while the forced chunk is active. */
                AtlasSkin.diamond(g, cx, cz, emblem * 0.4F, AtlasSkin.alpha(claim.active() ? AtlasSkin.WHITE : AtlasSkin.STEEL, opening));
            }
        }
        /* Territory borders grow along their length as the map opens. */
        for (AtlasPresentation.Edge edge : screen.territories.edges()) {
            // Edge endpoints are in chunk units and are converted to pixels here.
            float x0 = (float) screen.screenX(edge.x0()), z0 = (float) screen.screenZ(edge.z0());
            float x1 = (float) screen.screenX(edge.x1()), z1 = (float) screen.screenZ(edge.z1());
            // An edge is culled when its bounding box lies fully outside the map.
            if (Math.max(x0, x1) < CONTENT_X || Math.min(x0, x1) > MAP_RIGHT || Math.max(z0, z1) < 86 || Math.min(z0, z1) > 500) {
                continue;
            }
            // The drawn end point slides from the start toward the true end with the surface
            // progress; at 0.5 only the first half of each edge shows.
            float sx = x0 + (x1 - x0) * opening, sz = z0 + (z1 - z0) * opening;
            int color = 0xFF000000 | edge.color();
            // Manageable borders are a soft 3 px halo under a 1.1 px solid line.
            if (edge.manageable()) {
                line(g, x0, z0, sx, sz, 3, AtlasSkin.alpha(color, 0.16F * opening));
                line(g, x0, z0, sx, sz, 1.1F, AtlasSkin.alpha(color, 0.9F * opening));
            } else {
                /* Territory the player cannot manage gets a dashed border. */
                dash(g, x0, z0, sx, sz, 1.1F, AtlasSkin.alpha(color, 0.9F * opening));
            }
        }
        // Region labels need cells of at least 9 px and surface progress past 0.6. Their alpha
        // then runs from 0 to 1 as progress goes from 0.6 to 1.
        if (screen.cell >= 9 && opening > 0.6F) {
            for (AtlasPresentation.Region region : screen.territories.regions()) {
                // Admin regions show the translated admin label instead of the owner name.
                String text = (region.admin() ? AtlasSkin.tr("admin") : region.name()).toUpperCase(Locale.ROOT);
                // A label is dropped when it is wider than the region span minus an 8 px margin. A
                // 3-chunk span at 16 px cells allows 40 px of text.
                if ((float) (region.span() * screen.cell - 8) < QuestType.width(QuestType.Face.DISPLAY, text, 7.5F, 1.2F)) {
                    continue;
                }
                /* The label is centred on the region's span, 8px below its top edge. */
                float x = (float) screen.screenX(region.x() + region.span() / 2.0), z = (float) screen.screenZ(region.z()) + 8;
                float alpha = (opening - 0.6F) / 0.4F;
                // A navy copy offset by QuestStroke.pixel(g) is drawn first as a shadow behind the
                // label.
                float halo = QuestStroke.pixel(g);
                AtlasSkin.text(g, QuestType.Face.DISPLAY, text, x + halo, z + halo, 7.5F, 1.2F, AtlasSkin.alpha(AtlasSkin.NAVY, alpha), 0);
                AtlasSkin.text(g, QuestType.Face.DISPLAY, text, x, z, 7.5F, 1.2F,
                    AtlasSkin.alpha(region.manageable() ? AtlasSkin.WHITE : 0xFF000000 | region.color(), alpha), 0);
            }
        }
        if (screen.freshClaim != null && draw < 1.3) {
            AtlasPresentation.PendingClaim claim = screen.freshClaim;
            // Corners come from the pending claim's inclusive chunk range; the +1 gives the far
            // edge of the last chunk.
            float left = (float) screen.screenX(claim.x0()), top = (float) screen.screenZ(claim.z0());
            float right = (float) screen.screenX(claim.x1() + 1), bottom = (float) screen.screenZ(claim.z1() + 1);
            // The full perimeter in pixels, 2 × (width + height).
            float perimeter = 2 * (right - left + bottom - top);
            // The amount of outline lit grows with claiming progress over 0.1 to 0.5.
            float trace = perimeter * AtlasPresentation.smooth(draw, 0.1, 0.5);
            // Sides are walked clockwise from the top-left corner, and trace is reduced by each
            // side's length. A side starts filling only once the previous one is full. For a 2×1
            // claim at a 16 px cell the outline is 32×16 with perimeter 96; at trace 40 the top is
            // complete and the right side is half lit.
            for (float[] border : new float[][]{{left, top, right, top}, {right, top, right, bottom},
                    {right, bottom, left, bottom}, {left, bottom, left, top}}) {
                float length = (float) Math.hypot(border[2] - border[0], border[3] - border[1]);
                // The 0.001 floor prevents a division by zero for a zero-length side.
                float lit = Math.min(1, trace / Math.max(0.001F, length));
                if (lit > 0) {
                    // The traced outline fades out over claiming 0.62 to 0.85, after the trace is
                    // complete.
                    line(g, border[0], border[1], border[0] + (border[2] - border[0]) * lit, border[1] + (border[3] - border[1]) * lit, 1.4F, AtlasSkin.alpha(AtlasSkin.WHITE, 1 - AtlasPresentation.smooth(draw, 0.62, 0.85)));
                }
                // Whatever trace is left passes to the next side; once it goes negative, lit stays
                // below zero and the remaining sides are skipped.
                trace -= length;
            }
            // After the trace, a ring expands from the claim's centre, from 6 to 46 px, fading as
            // it grows.
            float ring = AtlasPresentation.smooth(draw, 0.6, 1.05);
            if (ring > 0 && ring < 1) {
                QuestStroke.arc(g, (left + right) / 2, (top + bottom) / 2, 6 + ring * 40, 0, Math.PI * 2, 1, AtlasSkin.alpha(AtlasSkin.ICE, 0.7F * (1 - ring)));
            }
        }
    }

    /**
     * Draws 3.5 px dashes that start every 6 px, leaving 2.5 px gaps; the last dash is cut at the
     * line's end. A 10 px line gives dashes from 0 to 3.5 and from 6 to 9.5. Lines shorter than
     * 0.001 px draw nothing.
     */
    private static void dash(GuiGraphics g, float x0, float y0, float x1, float y1, float t, int c) {
        float length = (float) Math.hypot(x1 - x0, y1 - y0);
        if (length < 0.001F) {
            return;
        }
        for (float distance = 0; distance < length; distance += 6) {
            float start = distance / length, end = Math.min(length, distance + 3.5F) / length;
            line(g, x0 + (x1 - x0) * start, y0 + (y1 - y0) * start, x0 + (x1 - x0) * end, y0 + (y1 - y0) * end, t, c);
        }
    }

    private static void selection(GuiGraphics g, ChunksScreen screen) {
        // The selection start and end may lie in any direction from each other, so min and max
        // normalise them; the +1 again takes the far edge of the last chunk.
        float left = (float) screen.screenX(Math.min(screen.sx, screen.ex)), top = (float) screen.screenZ(Math.min(screen.sz, screen.ez));
        float right = (float) screen.screenX(Math.max(screen.sx, screen.ex) + 1), bottom = (float) screen.screenZ(Math.max(screen.sz, screen.ez) + 1);
        // When a claim is in progress, the selection fades out over claiming 0.05 to 0.3 as the
        // claim trace takes over; otherwise it is fully shown.
        float fade = screen.claiming() < 1.3 ? 1 - AtlasPresentation.smooth(screen.claiming(), 0.05, 0.3) : 1;
        // Selections over 256 chunks turn silver instead of ice, matching the count limit used in
        // the ledger.
        int color = screen.selectionCount() > 256 ? AtlasSkin.SILVER : AtlasSkin.ICE;
        AtlasSkin.rect(g, left, top, right, bottom, AtlasSkin.alpha(color, 0.1F * fade));
        AtlasSkin.border(g, left + 0.5F, top + 0.5F, right - 0.5F, bottom - 0.5F, 0.9F, AtlasSkin.alpha(color, 0.9F * fade));
        // Corner brackets are 7 px long but at most a third of the box width, so they never meet
        // on narrow selections.
        float reach = Math.min(7, (right - left) / 3);
        // Each entry holds a corner point and the x and y signs that point the bracket arms
        // inward.
        for (float[] corner : new float[][]{{left, top, 1, 1}, {right, top, -1, 1}, {left, bottom, 1, -1}, {right, bottom, -1, -1}}) {
            line(g, corner[0] + corner[2] * reach, corner[1], corner[0], corner[1], 1.2F, AtlasSkin.alpha(AtlasSkin.WHITE, fade));
            line(g, corner[0], corner[1], corner[0], corner[1] + corner[3] * reach, 1.2F, AtlasSkin.alpha(AtlasSkin.WHITE, fade));
        }
        // The badge reads width × height · total chunk count.
        String badge = Math.abs(screen.sx - screen.ex) + 1 + " × " + (Math.abs(screen.sz - screen.ez) + 1) + " · " + screen.selectionCount();
        float badgeWidth = QuestType.width(QuestType.Face.DISPLAY, badge, 7.5F, 0) + 10;
        // The badge sits 13 px above the box unless that would put it above y 102, under the top
        // ruler; it then moves 3 px below the box.
        float labelY = top - 13 < 102 ? bottom + 3 : top - 13;
        AtlasSkin.rect(g, left, labelY, left + badgeWidth, labelY + 11, AtlasSkin.alpha(AtlasSkin.NAVY, 0.85F * fade));
        AtlasSkin.text(g, QuestType.Face.DISPLAY, badge, left + 5, labelY + 5.5F, 7.5F, 0, AtlasSkin.alpha(color, fade), 0xFFFFFFFF);
    }

    /**
     * Draws the rulers, compass, centre coordinates, dimension name and scale bar over the map.
     * Nothing is drawn until the progress passes 0.003.
     */
    private static void chrome(GuiGraphics g, ChunksScreen screen, float opening) {
        if (opening < 0.003F) {
            return;
        }
        // The clip is inset 1 px so the chrome never paints over the frame line.
        AtlasSkin.clip(g, CONTENT_X + 1, 87, MAP_RIGHT - 1, 499);
        try {
            // An 11 px strip along the top and one down the left side form the ruler backgrounds.
            AtlasSkin.rect(g, CONTENT_X + 6, 86, MAP_RIGHT - 6, 97, AtlasSkin.alpha(AtlasSkin.NAVY, 0.72F * opening));
            AtlasSkin.rect(g, CONTENT_X, 97, CONTENT_X + 11, 494, AtlasSkin.alpha(AtlasSkin.NAVY, 0.72F * opening));
            // The label step doubles until major ticks are at least 34 px apart, capped at 32
            // chunks. At a 10 px cell it goes 1, 2, 4, so every 4th chunk gets a number.
            int step = 1;
            while (step * screen.cell < 34 && step < 32) {
                step <<= 1;
            }
            int first = screen.chunkX(CONTENT_X), last = screen.chunkX(MAP_RIGHT);
            for (int chunkX = first; chunkX <= last; chunkX++) {
                float x = (float) screen.screenX(chunkX);
                // Ticks too close to the corner where the rulers meet, or to the right edge, are
                // skipped.
                if (x < CONTENT_X + 14 || x > MAP_RIGHT - 8) {
                    continue;
                }
                boolean major = chunkX % step == 0;
                // Major ticks run 4 px up from the ruler's base at y 97 and minor ticks run 2 px.
                line(g, x, 97, x, 86 + (major ? 7 : 9), 0.6F, AtlasSkin.alpha(AtlasSkin.SILVER, 0.55F * opening));
                if (major) {
                    AtlasSkin.text(g, QuestType.Face.DISPLAY, Integer.toString(chunkX), x + 2, 91.2F, 6.5F, 0, AtlasSkin.alpha(AtlasSkin.SILVER, 0.85F * opening), 0xFFFFFFFF);
                }
            }
            int firstZ = screen.chunkZ(86), lastZ = screen.chunkZ(500);
            for (int chunkZ = firstZ; chunkZ <= lastZ; chunkZ++) {
                float z = (float) screen.screenZ(chunkZ);
                if (z < 102 || z > 492) {
                    continue;
                }
                boolean major = chunkZ % step == 0;
                line(g, CONTENT_X + 11, z, CONTENT_X + (major ? 7 : 9), z, 0.6F, AtlasSkin.alpha(AtlasSkin.SILVER, 0.55F * opening));
                if (major) {
                    // Vertical ruler numbers are rotated -90 degrees around their own anchor; push
                    // and pop keep that rotation local.
                    g.pose().pushPose();
                    try {
                        g.pose().translate(CONTENT_X + 5.5F, z + 2, 0);
                        g.pose().mulPose(Axis.ZP.rotationDegrees(-90));
                        AtlasSkin.text(g, QuestType.Face.DISPLAY, Integer.toString(chunkZ), 0, 0, 6.5F, 0, AtlasSkin.alpha(AtlasSkin.SILVER, 0.85F * opening), 1);
                    } finally {
                        g.pose().popPose();
                    }
                }
            }
            // The compass sits at (44, 116); the ice half of the needle points north, which is up.
            float cx = CONTENT_X + 28, cy = 116;
            AtlasSkin.disc(g, cx, cy, 10, AtlasSkin.alpha(AtlasSkin.NAVY, 0.8F * opening));
            QuestStroke.arc(g, cx, cy, 10, 0, Math.PI * 2, 0.6F, AtlasSkin.alpha(AtlasSkin.SILVER, 0.6F * opening));
            AtlasSkin.poly(g, new float[]{cx, cy - 7, cx + 2.4F, cy, cx, cy + 7, cx - 2.4F, cy}, AtlasSkin.alpha(AtlasSkin.STEEL, opening));
            AtlasSkin.poly(g, new float[]{cx, cy - 7, cx + 2.4F, cy, cx - 2.4F, cy}, AtlasSkin.alpha(AtlasSkin.ICE, opening));
            AtlasSkin.text(g, QuestType.Face.DISPLAY, "N", cx, cy - 15, 6.5F, 0, AtlasSkin.alpha(AtlasSkin.ICE, opening), 0);
            // The view centre is shown floored to whole chunks.
            AtlasSkin.text(g, QuestType.Face.DISPLAY, (int) Math.floor(screen.centerX) + ", " + (int) Math.floor(screen.centerZ),
                cx + 18, cy, 8, 0, AtlasSkin.alpha(AtlasSkin.WHITE, opening), 0xFFFFFFFF);
            AtlasSkin.caps(g, AtlasSkin.dimension(screen.dimension), cx + 18, cy + 13, AtlasSkin.alpha(AtlasSkin.SILVER, opening), 0xFFFFFFFF);
            // The scale bar doubles its chunk count until it is at least 48 px long, capped at 32.
            // At a 16 px cell it settles on 4 chunks, a 64 px bar labelled with 64 blocks.
            int scaleChunks = 1;
            while (scaleChunks * screen.cell < 48 && scaleChunks < 32) {
                scaleChunks <<= 1;
            }
            float sx = CONTENT_X + 16, sy = 481, span = (float) (scaleChunks * screen.cell);
            AtlasSkin.rect(g, sx - 6, sy - 14, sx + span + 6, sy + 9, AtlasSkin.alpha(AtlasSkin.NAVY, 0.7F * opening));
            line(g, sx, sy, sx + span, sy, 0.9F, AtlasSkin.alpha(AtlasSkin.WHITE, opening));
            line(g, sx, sy - 3, sx, sy + 2, 0.9F, AtlasSkin.alpha(AtlasSkin.WHITE, opening));
            line(g, sx + span, sy - 3, sx + span, sy + 2, 0.9F, AtlasSkin.alpha(AtlasSkin.WHITE, opening));
            AtlasSkin.text(g, QuestType.Face.DISPLAY, AtlasSkin.tr("scale", scaleChunks, scaleChunks * 16), sx, sy - 8,
                6.7F, 0, AtlasSkin.alpha(AtlasSkin.SILVER, opening), 0xFFFFFFFF);
        } finally {
            AtlasSkin.unclip(g);
        }
    }

    private static void ledger(GuiGraphics g, ChunksScreen screen) {
        // The ledger fades in over opening 0.8 to 1.05, after the map.
        float opening = AtlasPresentation.smooth(screen.opening(), 0.8, 1.05);
        float x = AtlasLayout.SIDE_X, y = AtlasLayout.MAP_Y, width = AtlasLayout.SIDE_W, height = AtlasLayout.MAP_H;
        AtlasSkin.panel(g, x, y, width, height, 0, true, false, false, opening);
        AtlasSkin.caps(g, AtlasSkin.tr("ownership"), x + 12, y + 16, AtlasSkin.alpha(AtlasSkin.SOFT, opening), 0xFFFFFFFF);
        ClaimsSnapshot.OwnerView owner = screen.owner();
        ClaimsSnapshot snapshot = screen.state();
        // Until a snapshot arrives, only the heading and a reading notice are drawn; everything
        // below needs the snapshot.
        if (snapshot == null) {
            body(g, AtlasSkin.tr("status.reading"), x + 12, y + 67, 180, 9, AtlasSkin.alpha(AtlasSkin.SILVER, opening));
            return;
        }
        // With no owner the swatch is ice; otherwise it is the owner's colour made opaque.
        int color = owner == null ? AtlasSkin.ICE : 0xFF000000 | owner.color();
        AtlasSkin.chamferFill(g, x + 12, y + 53, 12, 12, 2.5F, AtlasSkin.alpha(color, opening), AtlasSkin.alpha(color, opening));
        title(g, owner == null ? AtlasSkin.tr("owner.none") : owner.name(), x + 32, y + 59, 160, 16, AtlasSkin.alpha(AtlasSkin.WHITE, opening));
        body(g, AtlasSkin.tr(screen.team ? "owner.team" : "owner.personal"), x + 32, y + 73, 160, 7.6F, AtlasSkin.alpha(AtlasSkin.SILVER, opening));
        ClaimsSnapshot.Limits limits = snapshot.limits();
        int claimed = screen.claimed();
        // Limits and forced counts are read from the team or the personal set to match the current
        // mode.
        int limit = screen.team ? limits.teamLimit() : limits.personalLimit();
        int forced = screen.team ? limits.teamForced() : limits.personalForced();
        int forcedLimit = screen.team ? limits.teamForcedLimit() : limits.personalForcedLimit();
        /* While a fresh claim animates, the claimed count rises from its previous value. */
        if (screen.freshClaim != null && !screen.freshClaim.admin()
                && screen.freshClaim.team() == screen.team && screen.claiming() < 1.3) {
            // The displayed count is interpolated between the count before and after the claim.
            // With 10 before, 14 now and progress 0.5, it shows 12.
            claimed = Math.round(screen.freshClaim.countBefore()
                    + (claimed - screen.freshClaim.countBefore())
                    * AtlasPresentation.smooth(screen.claiming(), 0.55, 0.9));
        }
        AtlasSkin.caps(g, AtlasSkin.tr("claimed"), x + 12, y + 93, AtlasSkin.alpha(AtlasSkin.SOFT, opening), 0xFFFFFFFF);
        AtlasSkin.text(g, QuestType.Face.DISPLAY, claimed + " / " + limit, x + width - 12, y + 93, 8.5F, 0,
            AtlasSkin.alpha(AtlasSkin.WHITE, opening), 1);
        // Each gauge is drawn from the same value and limit as the text beside it.
        AtlasSkin.gauge(g, x + 12, y + 101, width - 24, claimed, limit, AtlasSkin.ICE, opening);
        AtlasSkin.caps(g, AtlasSkin.tr("forced"), x + 12, y + 117, AtlasSkin.alpha(AtlasSkin.SOFT, opening), 0xFFFFFFFF);
        AtlasSkin.text(g, QuestType.Face.DISPLAY, forced + " / " + forcedLimit, x + width - 12, y + 117, 8.5F, 0,
            AtlasSkin.alpha(AtlasSkin.WHITE, opening), 1);
        AtlasSkin.gauge(g, x + 12, y + 125, width - 24, forced, forcedLimit, AtlasSkin.SAGE, opening);
        AtlasSkin.rule(g, x + 12, x + width - 12, y + 141, AtlasSkin.SILVER, 0.5F * opening, 0, 0.6F);
        AtlasSkin.caps(g, AtlasSkin.tr("selection"), x + 12, y + 155, AtlasSkin.alpha(AtlasSkin.SOFT, opening), 0xFFFFFFFF);
        if (screen.selection) {
            AtlasSkin.text(g, QuestType.Face.DISPLAY, Math.abs(screen.sx - screen.ex) + 1 + " × "
                    + (Math.abs(screen.sz - screen.ez) + 1), x + width - 12, y + 155, 8.5F, 0,
                AtlasSkin.alpha(AtlasSkin.ICE, opening), 1);
            title(g, AtlasSkin.tr("selection.count", screen.selectionCount()), x + 12, y + 171, 180, 18, AtlasSkin.alpha(AtlasSkin.WHITE, opening));
            /* Parts are only counted for selections within the 256-chunk limit. */
            int vacant = 0, mine = 0, others = 0;
            if (screen.selectionCount() <= 256) {
                // The loop walks the normalised selection rectangle one chunk at a time.
                for (int sx = Math.min(screen.sx, screen.ex); sx <= Math.max(screen.sx, screen.ex); sx++) {
                    for (int sz = Math.min(screen.sz, screen.ez); sz <= Math.max(screen.sz, screen.ez); sz++) {
                        ClaimsSnapshot.ClaimView claim = screen.at(sx, sz);
                        if (claim == null) {
                            vacant++;
                        } else if (owner != null && claim.owner().equals(owner.id()) && claim.team() == screen.team) {
                            mine++;
                        } else {
                            others++;
                        }
                    }
                }
            }
            body(g, AtlasSkin.tr("selection.parts", vacant, mine, others), x + 12, y + 186, 180, 7.8F, AtlasSkin.alpha(AtlasSkin.SILVER, opening));
            // The hint picks the first matching case: pending request, over the limit, admin mode,
            // other owners present, all vacant, all owned, else mixed. Over 256 chunks the counts
            // above stay 0, but the limit case is taken first. The capacity hint uses the real
            // claimed count, floored at 0, not the animated one.
            paragraph(g, screen.pending ? AtlasSkin.tr("selection.pending")
                    : screen.selectionCount() > 256 ? AtlasSkin.tr("selection.limit")
                    : screen.managingAdmin() ? AtlasSkin.tr("admin.selection")
                    : others > 0 ? AtlasSkin.tr("selection.other")
                    : vacant == screen.selectionCount() ? AtlasSkin.tr("selection.capacity", screen.selectionCount(), Math.max(0, limit - screen.claimed()))
                    : mine == screen.selectionCount() ? AtlasSkin.tr("selection.owned")
                    : AtlasSkin.tr("selection.mixed"), x + 12, y + 201, 180, 7.8F, AtlasSkin.alpha(AtlasSkin.SOFT, opening), 2);
        } else {
            body(g, AtlasSkin.tr("selection.drag"), x + 12, y + 173, 180, 7.8F, AtlasSkin.alpha(AtlasSkin.SILVER, opening));
            body(g, AtlasSkin.tr("selection.limit"), x + 12, y + 187, 180, 7.8F, AtlasSkin.alpha(AtlasSkin.SOFT, opening));
        }
        AtlasSkin.rule(g, x + 12, x + width - 12, y + 358, AtlasSkin.SILVER, 0.4F * opening, 0, 0.6F);
        // Legend swatches take the player's personal colour and the team colour from the
        // snapshot's owners, with fixed fallbacks when no matching entry exists.
        int mineColor = snapshot.owners().stream().filter(candidate -> !candidate.team() && candidate.id().equals(snapshot.player()))
            .mapToInt(candidate -> 0xFF000000 | candidate.color()).findFirst().orElse(AtlasSkin.ICE);
        int teamColor = snapshot.owners().stream().filter(candidate -> candidate.team() && candidate.id().equals(snapshot.team()))
            .mapToInt(candidate -> 0xFF000000 | candidate.color()).findFirst().orElse(0xFF91CCFA);
        // keys and swatches are parallel arrays of 7 entries; the index also picks the glyph
        // below.
        String[] keys = {"legend.personal", "legend.team", "legend.other", "legend.forced", "legend.boss", "legend.you", "legend.admin"};
        int[] swatches = {mineColor, teamColor, 0xFFB8A2E3, AtlasSkin.ICE, 0xFFD58DB6, AtlasSkin.ICE, 0xFFD2B67E};
        for (int index = 0; index < keys.length; index++) {
            // Entries fill two columns 90 px apart and rows 13 px apart; index 6 lands in column
            // 0, row 3, at y + 407.
            float ix = x + 12 + (index % 2) * 90, iy = y + 368 + (index / 2) * 13;
            int chip = AtlasSkin.alpha(swatches[index], opening);
            // Indices 0 and 1 get filled squares, 2 a dash, 3 and 4 diamonds, 5 the player ring
            // with a dot, and 6 a padlock.
            if (index < 2) {
                AtlasSkin.rect(g, ix, iy - 4, ix + 10, iy + 4, AtlasSkin.alpha(chip, 0.3F));
                AtlasSkin.border(g, ix + 0.5F, iy - 3.5F, ix + 9.5F, iy + 3.5F, 0.8F, chip);
            } else if (index == 2) {
                dash(g, ix, iy - 3, ix + 10, iy - 3, 0.8F, chip);
            } else if (index < 5) {
                AtlasSkin.diamondLine(g, ix + 5, iy, 3.5F, 0.7F, chip);
                AtlasSkin.diamond(g, ix + 5, iy, 1.4F, chip);
            } else if (index == 5) {
                QuestStroke.arc(g, ix + 5, iy, 3.6F, 0, Math.PI * 2, 0.8F, chip);
                AtlasSkin.disc(g, ix + 5, iy, 1.4F, AtlasSkin.alpha(AtlasSkin.WHITE, opening));
            } else {
                /* Padlock glyph for admin land. */
                AtlasSkin.border(g, ix + 2, iy - 1, ix + 8, iy + 4, 0.8F, chip);
                QuestStroke.arc(g, ix + 5, iy - 1, 2.2F, Math.PI, Math.PI * 2, 0.8F, chip);
            }
            body(g, AtlasSkin.tr(keys[index]), ix + 15, iy + 0.5F, 74, 7.4F, AtlasSkin.alpha(AtlasSkin.SILVER, opening));
        }
    }

    private static void access(GuiGraphics g, ChunksScreen screen) {
        /* Left panel: owner settings and access list; right panel: permission and environment rules. */
        AtlasSkin.panel(g, CONTENT_X, 86, 294, 414, 0, true, false, false, 1);
        AtlasSkin.panel(g, 322, 86, 622, 414, 0, true, false, false, 1);
        AtlasSkin.caps(g, AtlasSkin.tr("ownership"), CONTENT_X + 14, 102, AtlasSkin.SOFT, 0xFFFFFFFF);
        ClaimsSnapshot.OwnerView owner = screen.owner();
        // Without an owner, only the heading and a notice are drawn, and the method returns before
        // the forms and rule lists.
        if (owner == null) {
            body(g, AtlasSkin.tr("owner.none"), 30, 153, 266, 9, AtlasSkin.SILVER);
            return;
        }
        AtlasSkin.caps(g, AtlasSkin.tr("field.name"), 30, 147, AtlasSkin.SOFT, 0xFFFFFFFF);
        AtlasSkin.caps(g, AtlasSkin.tr("border.color"), 30, 192, AtlasSkin.SOFT, 0xFFFFFFFF);
        AtlasSkin.caps(g, AtlasSkin.tr("trusted"), 30, 266, AtlasSkin.SOFT, 0xFFFFFFFF);
        // Field frames take a focused look from their widgets, which may be null; a null widget
        // draws unfocused.
        AtlasSkin.field(g, 30, 156, 196, 20, screen.name != null && screen.name.isFocused());
        AtlasSkin.field(g, 30, 228, 90, 20, screen.color != null && screen.color.isFocused());
        AtlasSkin.field(g, 30, 275, 196, 20, screen.trust != null && screen.trust.isFocused());
        // The colour preview uses the value from the colour field, made opaque.
        int preview = 0xFF000000 | screen.previewColor();
        AtlasSkin.rect(g, 181, 228, 296, 248, AtlasSkin.alpha(preview, 0.22F));
        AtlasSkin.border(g, 181.5F, 228.5F, 295.5F, 247.5F, 1.1F, preview);
        // The owner name is drawn at x 238.5, the middle of the 181 to 296 swatch.
        AtlasSkin.fitted(g, QuestType.Face.DISPLAY, owner.name().toUpperCase(Locale.ROOT), 238.5F, 238.5F,
            105, 7, 1.2F, AtlasSkin.WHITE, 0);
        // Which empty-list message appears depends on the full access list flag, then on team
        // mode.
        if (screen.accessList().isEmpty()) {
            body(g, AtlasSkin.tr(screen.fullAccessList ? "grant.empty" : screen.team ? "trusted.team" : "trusted.empty"),
                30, 334, 266, 7.8F, AtlasSkin.SOFT);
        }
        // Rows are 22 px tall and 7 fit, so the range is computed from the scroll offset. With a
        // scroll of 44 and 12 entries it reports entries 3 to 9 of 12.
        if (screen.accessList().size() > 7) {
            body(g, AtlasSkin.tr("trusted.scroll", screen.policyScroll / 22 + 1,
                    Math.min(screen.policyScroll / 22 + 7, screen.accessList().size()), screen.accessList().size()),
                    30, 488, 266, 7.5F, AtlasSkin.SOFT);
        }
        title(g, AtlasSkin.tr("permissions.title"), 340, 104, 586, 19, AtlasSkin.WHITE);
        body(g, AtlasSkin.tr("permissions.caption"), 340, 117, 586, 7.8F, AtlasSkin.SILVER);
        AtlasSkin.caps(g, AtlasSkin.tr("visitors"), 770, 133, AtlasSkin.SILVER, 0);
        AtlasSkin.caps(g, AtlasSkin.tr("members"), 870, 133, AtlasSkin.SILVER, 0);
        // Permission rows are 28 px apart starting at y 152, and even rows get a faint stripe.
        for (int i = 0; i < ChunksScreen.PERMISSIONS.length; i++) {
            String permission = ChunksScreen.PERMISSIONS[i];
            int rowY = 152 + i * 28;
            if (i % 2 == 0) AtlasSkin.rect(g, 334, rowY, 932, rowY + 28, AtlasSkin.alpha(AtlasSkin.DEEP, 0.22F));
            title(g, AtlasSkin.tr("rule." + permission), 340, rowY + 9.5F, 390, 14, AtlasSkin.WHITE);
            body(g, AtlasSkin.tr("rule." + permission + ".tip"), 340, rowY + 20.5F, 400, 7.2F, AtlasSkin.SOFT);
        }
        title(g, AtlasSkin.tr("environment.title"), 340, 364, 140, 16, AtlasSkin.WHITE);
        body(g, AtlasSkin.tr("environment.caption"), 480, 365, 430, 7.8F, AtlasSkin.SILVER);
        for (int i = 0; i < ChunksScreen.ENVIRONMENT.length; i++) {
            String rule = ChunksScreen.ENVIRONMENT[i];
            // Environment cards are 112.4 px wide on a 118.4 px pitch, leaving 6 px between them.
            float ex = 340 + i * 118.4F;
            AtlasSkin.panel(g, ex, 377, 112.4F, 28, 0, true, false, false, 0.75F);
            title(g, AtlasSkin.tr("rule." + rule), ex + 8, 386.5F, 65, 12.5F, AtlasSkin.WHITE);
            body(g, AtlasSkin.tr("rule." + rule + ".short"), ex + 8, 397, 65, 6.8F, AtlasSkin.SOFT);
        }
        // In selected-access mode the caption depends on whether chunk access is enabled for the
        // selection; otherwise the all-scope tip is shown.
        body(g, screen.selectedAccess ? AtlasSkin.tr(screen.chunkAccessEnabled() ? "selected.caption" : "selected.invalid",
            screen.selectionCount()) : AtlasSkin.tr("scope.all.tip"), 340, 453, 586, 7.8F, AtlasSkin.SILVER);
    }

    private static void paragraph(GuiGraphics g, String text, float x, float y, float width, float size, int color, int max) {
        StringBuilder line = new StringBuilder();
        int lines = 0;
        /* Greedy word wrap into at most max lines, 11px apart. */
        for (String word : text.split(" ")) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            // A break happens only when the line already holds a word, so a single word wider than
            // the box still gets its own line.
            if (QuestType.width(QuestType.Face.BODY, candidate, size, 0) > width && !line.isEmpty()) {
                body(g, line.toString(), x, y + lines * 11, width, size, color);
                lines++;
                line.setLength(0);
                // Once max lines are drawn, the words that remain are dropped.
                if (lines == max) {
                    return;
                }
            }
            if (!line.isEmpty()) {
                line.append(' ');
            }
            line.append(word);
        }
        // The final partial line is drawn only if the line limit has not been reached.
        if (!line.isEmpty() && lines < max) {
            body(g, line.toString(), x, y + lines * 11, width, size, color);
        }
    }

    private static void footer(GuiGraphics g, ChunksScreen screen) {
        String label = AtlasSkin.tr("prefix.notice");
        String value;
        // The footer shows a reading notice until the snapshot arrives, a ready line when there is
        // no message, and otherwise the parsed last message.
        if (screen.state() == null) {
            value = AtlasSkin.tr("status.reading");
        } else if (ChunksClient.lastMessage.isBlank()) {
            value = AtlasSkin.tr("status.ready", AtlasSkin.dimension(screen.dimension));
        } else {
            AtlasPresentation.Message notice = AtlasPresentation.message(ChunksClient.lastMessage);
            label = AtlasSkin.tr(notice.confirmed() ? "prefix.confirmed" : "prefix.notice");
            // A parsed notice without a key is shown as its raw text; otherwise it is translated
            // with its count and dimension.
            value = notice.key().isEmpty() ? notice.raw()
                : AtlasSkin.tr(notice.key(), notice.count(), AtlasSkin.dimension(notice.dimension()));
        }
        /* Fit the message into the width left after the prefix. */
        value = QuestType.fit(QuestType.Face.BODY, value, 8.2F, 0, 470 - QuestType.width(QuestType.Face.BODY, label + "  ", 8.2F, 0));
        String full = label + "  " + value;
        /* Typewriter reveal; reduced motion shows the whole line at once. */
        int visible = full.length();
        if (!QuestStyleSettings.reducedMotion()) {
            /* While a fresh claim animates, the reveal starts after the claim trace. */
            long revealAt = screen.freshClaim != null && screen.claiming() < 1.3 ? screen.claimAt + 620 : screen.statusAt;
            // One character appears every 16 ms after revealAt, so a 40-character line is complete
            // after 640 ms.
            visible = Math.clamp((Util.getMillis() - revealAt) / 16, 0, full.length());
        }
        AtlasSkin.statement(g, label, value, CONTENT_X + 84, 521, 8.2F, visible, 1.0F);
        if (screen.tab == 0) {
            // Key hints are drawn at x 944 with alignment argument 1 and appear only on the map
            // tab.
            AtlasSkin.fitted(g, QuestType.Face.BODY, AtlasSkin.tr("keys"), 944, 521, 350, 7.4F, 0, AtlasSkin.SOFT, 1);
        }
    }

    public static void tooltip(GuiGraphics g, ChunksScreen screen, int mouseX, int mouseY) {
        // Maps the mouse position to the chunk under it; the tooltip describes that chunk.
        int x = screen.chunkX(mouseX), z = screen.chunkZ(mouseY);
        ClaimsSnapshot.ClaimView claim = screen.at(x, z);
        ArrayList<String> rows = new ArrayList<>();
        rows.add(AtlasSkin.tr("tooltip.chunk", x, z));
        // A chunk covers 16 blocks per axis: chunk -1 spans blocks -16 to -1.
        rows.add(AtlasSkin.tr("tooltip.blocks", x * 16, z * 16, x * 16 + 15, z * 16 + 15));
        int accent = claim == null ? AtlasSkin.SILVER : 0xFF000000 | claim.color();
        if (!screen.insideView(x, z)) {
            /* Outside the loaded view the claim state is not known yet. */
            rows.add(AtlasSkin.tr("tooltip.reading"));
        } else if (claim == null) {
            rows.add(AtlasSkin.tr("tooltip.wilderness"));
        } else {
            rows.add(claim.name() + " · " + AtlasSkin.tr(claim.admin() ? "admin.type" : claim.team() ? "team" : "personal"));
            if (claim.admin()) {
                rows.add(AtlasSkin.tr("admin.locked"));
                rows.add(AtlasSkin.tr("admin.protection"));
                rows.add(AtlasSkin.tr("admin.environment"));
            } else {
                rows.add(AtlasSkin.tr(claim.manageable() ? "tooltip.manage" : "tooltip.protected"));
                if (claim.manageable() && claim.publicPermissions() != null && !claim.publicPermissions().isEmpty()) {
                    // Public permission overrides are listed by key after the label, using the
                    // set's own text form.
                    rows.add(AtlasSkin.tr("selected.overrides") + claim.publicPermissions().keySet());
                }
            }
            if (claim.forced()) {
                rows.add(AtlasSkin.tr(claim.active() ? "tooltip.active" : "tooltip.waiting"));
            }
        }
        for (ChunksClient.BossMarker boss : ChunksClient.bossMarkers) {
            // Boss block positions are floored and shifted right by 4 to get their chunk. The
            // shift rounds toward negative infinity, so block -1 falls in chunk -1.
            if (boss.dimension().equals(screen.dimension) && (int) Math.floor(boss.x()) >> 4 == x
                    && (int) Math.floor(boss.z()) >> 4 == z) {
                rows.add(AtlasSkin.tr("tooltip.boss", boss.name()));
            }
        }
        // The box grows 13 px per row plus 15 px of padding.
        float width = 220, height = 15 + rows.size() * 13;
        // The tooltip sits 14 px below and to the right of the cursor, but is pushed back to stay
        // 6 px inside the right and bottom screen edges.
        float tipX = Math.min(mouseX + 14, SCREEN_WIDTH - width - 6), tipY = Math.min(mouseY + 14, AtlasLayout.H - height - 6);
        g.pose().pushPose();
        try {
            // Moving 600 along z lifts the tooltip above the map and panels; the push and pop keep
            // that offset local.
            g.pose().translate(0, 0, 600);
            AtlasSkin.tooltip(g, tipX, tipY, width, height);
            AtlasSkin.disc(g, tipX + 11, tipY + 11, 2.4F, accent);
            for (int i = 0; i < rows.size(); i++) {
                // The first row is indented 10 px to clear the accent dot and is drawn white;
                // later rows are silver.
                body(g, rows.get(i), tipX + 9 + (i == 0 ? 10 : 0), tipY + 11 + i * 13,
                    width - 22 - (i == 0 ? 10 : 0), 8.2F, i == 0 ? AtlasSkin.WHITE : AtlasSkin.SILVER);
            }
        } finally {
            g.pose().popPose();
        }
    }

}
