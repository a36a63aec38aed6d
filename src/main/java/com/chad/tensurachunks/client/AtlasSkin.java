/*
 * Draws the atlas screen's visuals straight from vertices, without vanilla button textures. Colour
 * helpers (alpha, mix, lerpColor) feed the polygon, disc, glow and chamfer primitives, and panel,
 * gauge, statement, field and tooltip are built from those primitives. Filled shapes go into the
 * quad-mode GUI buffer through poly or direct four-vertex groups, while outlines go through
 * QuestStroke. Button and Switch are AbstractButton widgets that call these helpers on every
 * render; Button carries an eased hover value between frames. A clip call must be matched by
 * unclip, and both flush queued geometry before the scissor changes.
 */
package com.chad.tensurachunks.client;

import com.chad.tensuraquests.client.QuestStroke;
import com.chad.tensuraquests.client.QuestStyleSettings;
import com.chad.tensuraquests.client.QuestType;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;

import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.function.IntSupplier;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.narration.NarratedElementType;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/** The map's own drawing layer: raw strokes, the quest type faces and
 *  chamfered boxes. Nothing here touches the vanilla button textures. */
public final class AtlasSkin {
    /**
     * Every palette entry is fully opaque ARGB; translucent shades are made per draw with alpha(),
     * which scales this 0xFF alpha.
     */
    public static final int NAVY = 0xFF020A18;
    public static final int INK = 0xFF0B141D;
    public static final int DEEP = 0xFF102C48;
    public static final int STEEL = 0xFF536579;
    public static final int SILVER = 0xFFA9B7CC;
    public static final int SOFT = 0xFF788398;
    public static final int ICE = 0xFF63D8FF;
    public static final int WHITE = 0xFFD8F6FF;
    public static final int SAGE = 0xFF8FF3FF;
    public static final int BLUE = 0xFF168BFF;

    /**
     * Only static helpers and nested widgets live here, so no instance is ever made.
     */
    private AtlasSkin() { }

    /**
     * The key is prefixed with "tensura_chunks.atlas." and resolved at once to a String in the
     * current language, so tr("dimension.nether") looks up "tensura_chunks.atlas.dimension.nether"
     * with args substituted.
     */
    public static String tr(String key, Object... args) {
        return Component.translatable("tensura_chunks.atlas." + key, args).getString();
    }

    /**
     * Only the three vanilla dimension ids get translated names; any other id, such as a modded
     * one, is returned unchanged as raw text.
     */
    public static String dimension(String id) {
        return switch (id) {
            case "minecraft:overworld" -> tr("dimension.overworld");
            case "minecraft:the_nether" -> tr("dimension.nether");
            case "minecraft:the_end" -> tr("dimension.end");
            default -> id;
        };
    }

    /** Constrain subsequent drawing to this rectangle until {@link #unclip}. */
    public static void clip(GuiGraphics graphics, float x0, float y0, float x1, float y1) {
        // Both corners are pushed through the current pose so the scissor box matches where a
        // translated or scaled pose puts the rectangle; min/max keeps it valid if the transform
        // flips an axis, and floor/ceil widen it to whole pixels.
        Matrix4f pose = graphics.pose().last().pose();
        Vector3f a = pose.transformPosition(new Vector3f(x0, y0, 0));
        Vector3f b = pose.transformPosition(new Vector3f(x1, y1, 0));
        // Vertices already queued are drawn before the scissor turns on, so earlier geometry is
        // not cut by the new box.
        graphics.flush();
        graphics.enableScissor(
                (int) Math.floor(Math.min(a.x, b.x)), (int) Math.floor(Math.min(a.y, b.y)),
                (int) Math.ceil(Math.max(a.x, b.x)), (int) Math.ceil(Math.max(a.y, b.y)));
    }

    public static void unclip(GuiGraphics graphics) {
        // Flushing first submits everything drawn inside the clip while the scissor is still
        // active; without it, those vertices would draw later unclipped.
        graphics.flush();
        graphics.disableScissor();
    }

    /** The loaded terrain card, drawn into (x, y, w, h). */
    public static void terrain(GuiGraphics graphics, ChunksClient.Terrain terrain, int x, int y, int w, int h) {
        // Queued GUI geometry is flushed before the blend state changes, and finally turns
        // blending off even if blit throws.
        graphics.flush();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        try {
            // UV origin 0,0 with region and texture size both set to the terrain's full dimensions
            // stretches the whole image into w by h.
            graphics.blit(terrain.texture(), x, y, w, h, 0.0F, 0.0F,
                    terrain.width(), terrain.height(), terrain.width(), terrain.height());
        } finally {
            RenderSystem.disableBlend();
        }
    }

    /** Axis-aligned rectangle fill, drawn through {@link #poly}. */
    public static void rect(GuiGraphics graphics, float x0, float y0, float x1, float y1, int color) {
        // poly works out winding itself, so x0 > x1 or y0 > y1 still fills.
        poly(graphics, new float[]{x0, y0, x1, y0, x1, y1, x0, y1}, color);
    }

    public static void border(GuiGraphics graphics, float x0, float y0, float x1, float y1, float width, int color) {
        // Four separate strokes, so their ends overlap at the corners.
        QuestStroke.line(graphics, x0, y0, x1, y0, width, color);
        QuestStroke.line(graphics, x1, y0, x1, y1, width, color);
        QuestStroke.line(graphics, x1, y1, x0, y1, width, color);
        QuestStroke.line(graphics, x0, y1, x0, y0, width, color);
    }

    /**
     * Only the alpha byte changes: the colour's own alpha is multiplied by gain clamped to 0..1.
     * alpha(0xFF168BFF, 0.5F) gives round(127.5) = 128, so 0x80168BFF. Gains compound: applying
     * 0.5 twice leaves 64.
     */
    public static int alpha(int color, float gain) {
        return Math.round(Math.clamp(gain, 0, 1) * (color >>> 24 & 0xFF)) << 24 | (color & 0xFFFFFF);
    }

    /**
     * RGB channels interpolate linearly and the result is always opaque, whatever the inputs'
     * alpha. mix(0xFF000000, 0xFFFFFFFF, 0.5F) gives round(127.5) = 128 per channel, so
     * 0xFF808080.
     */
    public static int mix(int from, int to, float t) {
        float clamp = Math.clamp(t, 0, 1);
        int r = Math.round((from >> 16 & 0xFF) + ((to >> 16 & 0xFF) - (from >> 16 & 0xFF)) * clamp);
        int g = Math.round((from >> 8 & 0xFF) + ((to >> 8 & 0xFF) - (from >> 8 & 0xFF)) * clamp);
        int b = Math.round((from & 0xFF) + ((to & 0xFF) - (from & 0xFF)) * clamp);
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    /**
     * Every vertex sits at z = 0, with its position transformed by the given pose matrix.
     */
    private static void vertex(VertexConsumer consumer, Matrix4f matrix, float x, float y, int color) {
        consumer.addVertex(matrix, x, y, 0).setColor(color);
    }

    /** Filled polygon from a simple outline (fan from the first vertex),
     *  wound either way. {@code colors} is either one colour or one per
     *  vertex. Each triangle is emitted as a quad with its last vertex
     *  repeated. The outline must not self-intersect: every fill here is a
     *  triangle or one of the convex corner shapes below. */
    public static void poly(GuiGraphics graphics, float[] pts, int... colors) {
        // Values are read as x,y pairs, so a trailing odd value is ignored; under three points
        // nothing is drawn.
        int n = pts.length / 2;
        if (n < 3) return;
        VertexConsumer buffer = graphics.bufferSource().getBuffer(RenderType.gui());
        Matrix4f matrix = graphics.pose().last().pose();
        // Shoelace sum, twice the signed area. For (0,0),(1,0),(1,1),(0,1) it gives 2, so a path
        // that runs clockwise on a y-down screen, like chamferPath, counts as ccw here.
        float area = 0;
        for (int p = 0; p < n; p++) {
            int q = (p + 1) % n;
            area += pts[2 * p] * pts[2 * q + 1] - pts[2 * q] * pts[2 * p + 1];
        }
        boolean ccw = area > 0;
        // Swapping a and b for ccw outlines gives every fan triangle the same vertex order however
        // the outline is wound; chamferPath gets triangles 0, k, k-1.
        for (int k = 2; k < n; k++) {
            int a = ccw ? k : k - 1;
            int b = ccw ? k - 1 : k;
            // Colour indices clamp to the last entry, so a single colour fills everything and a
            // short array repeats its last value; the fan's hub always uses colors[0].
            int ca = colors[Math.min(colors.length - 1, a)];
            int cb = colors[Math.min(colors.length - 1, b)];
            vertex(buffer, matrix, pts[0], pts[1], colors[0]);
            vertex(buffer, matrix, pts[2 * a], pts[2 * a + 1], ca);
            vertex(buffer, matrix, pts[2 * b], pts[2 * b + 1], cb);
            vertex(buffer, matrix, pts[2 * b], pts[2 * b + 1], cb);
        }
    }

    /** A disc: one filled centre triangle per segment plus an edge ring
     *  blending into the alpha-zero of the same hue, so the rim never meets
     *  the background at full contrast. */
    public static void disc(GuiGraphics graphics, float cx, float cy, float radius, int color) {
        // Nothing is drawn for a non-positive radius or for alpha below 2 out of 255.
        if (radius <= 0 || ((color >>> 24) < 2)) return;
        float pixel = QuestStroke.pixel(graphics);
        // The segment count grows with the square root of the radius measured in QuestStroke.pixel
        // units, with a floor of 16. radius/pixel = 10 gives ceil(2π·√15) = 25; radius/pixel = 2
        // gives 11, raised to 16.
        int segments = Math.max(16, (int) Math.ceil(2 * Math.PI * Math.sqrt(radius / pixel * 1.5F)));
        VertexConsumer buffer = graphics.bufferSource().getBuffer(RenderType.gui());
        Matrix4f matrix = graphics.pose().last().pose();
        // The solid core stops half a pixel inside the radius and the fading ring ends half a
        // pixel outside, so the rim blends across one pixel.
        float inner = Math.max(0, radius - pixel / 2);
        float outer = radius + pixel / 2;
        // Same RGB at alpha zero, the ring's outer colour.
        int edge = color & 0xFFFFFF;
        for (int s = 0; s < segments; s++) {
            // Angles run negative, stepping the other way round the circle from glow's order.
            double a0 = -s * Math.PI * 2 / segments;
            double a1 = -(s + 1) * Math.PI * 2 / segments;
            float c0 = (float) Math.cos(a0);
            float s0 = (float) Math.sin(a0);
            float c1 = (float) Math.cos(a1);
            float s1 = (float) Math.sin(a1);
            // The eight vertices per segment group into two quads in the quad-mode buffer: centre,
            // inner0, inner1, centre (a triangle with the hub repeated), then inner0, outer0,
            // outer1, inner1 (the ring piece).
            vertex(buffer, matrix, cx, cy, color);
            vertex(buffer, matrix, cx + c0 * inner, cy + s0 * inner, color);
            vertex(buffer, matrix, cx + c1 * inner, cy + s1 * inner, color);

            vertex(buffer, matrix, cx, cy, color);
            vertex(buffer, matrix, cx + c0 * inner, cy + s0 * inner, color);
            vertex(buffer, matrix, cx + c0 * outer, cy + s0 * outer, edge);
            vertex(buffer, matrix, cx + c1 * outer, cy + s1 * outer, edge);
            vertex(buffer, matrix, cx + c1 * inner, cy + s1 * inner, color);
        }
    }

    /** A fill that changes colour from left to right. */
    public static void hGradient(GuiGraphics graphics, float x0, float y0, float x1, float y1, int c0, int c1) {
        // One quad: the left edge takes c0 and the right edge c1, and the GPU interpolates across.
        VertexConsumer buffer = graphics.bufferSource().getBuffer(RenderType.gui());
        Matrix4f matrix = graphics.pose().last().pose();
        vertex(buffer, matrix, x0, y0, c0);
        vertex(buffer, matrix, x0, y1, c0);
        vertex(buffer, matrix, x1, y1, c1);
        vertex(buffer, matrix, x1, y0, c1);
    }

    /** A horizontal rule whose opacity fades from {@code a0} to {@code a1}. */
    public static void rule(GuiGraphics graphics, float x0, float x1, float y, int color, float a0, float a1, float weight) {
        // The band is weight thick and centred on y; a0 and a1 scale the colour's own alpha at
        // each end, so weight 1 at y = 10 covers 9.5 to 10.5.
        hGradient(graphics, x0, y - weight / 2, x1, y + weight / 2, alpha(color, a0), alpha(color, a1));
    }

    /** A localized bloom (centre -> clear) around a point. */
    public static void glow(GuiGraphics graphics, float cx, float cy, float radius, int color, float strength) {
        // Strength under 0.004 would round to at most about one alpha step, so the glow is
        // skipped.
        if (strength < 0.004F || radius <= 0) return;
        VertexConsumer buffer = graphics.bufferSource().getBuffer(RenderType.gui());
        Matrix4f matrix = graphics.pose().last().pose();
        int centre = alpha(color, strength);
        int clear = alpha(color, 0);
        // Each of the 24 wedges is one quad whose fourth vertex repeats the centre; alpha falls
        // from strength at the centre to zero at the radius.
        int segments = 24;
        for (int s = 0; s < segments; s++) {
            double a0 = -s * Math.PI * 2 / segments;
            double a1 = -(s + 1) * Math.PI * 2 / segments;
            vertex(buffer, matrix, cx, cy, centre);
            vertex(buffer, matrix, cx + (float) Math.cos(a0) * radius, cy + (float) Math.sin(a0) * radius, clear);
            vertex(buffer, matrix, cx + (float) Math.cos(a1) * radius, cy + (float) Math.sin(a1) * radius, clear);
            vertex(buffer, matrix, cx, cy, centre);
        }
    }

    public static void diamond(GuiGraphics graphics, float cx, float cy, float r, int color) {
        // Points go top, right, bottom, left; r is the centre-to-tip distance.
        poly(graphics, new float[]{cx, cy - r, cx + r, cy, cx, cy + r, cx - r, cy}, color);
    }

    public static void diamondLine(GuiGraphics graphics, float cx, float cy, float r, float width, int color) {
        // Strokes the same four points as diamond, so outline and fill line up.
        QuestStroke.line(graphics, cx, cy - r, cx + r, cy, width, color);
        QuestStroke.line(graphics, cx + r, cy, cx, cy + r, width, color);
        QuestStroke.line(graphics, cx, cy + r, cx - r, cy, width, color);
        QuestStroke.line(graphics, cx - r, cy, cx, cy - r, width, color);
    }

    /** Chamfered rectangle outline: every corner cut at a 45-degree step.
     *  Used for buttons, cards and panels. Order: top-left going
     *  clockwise. */
    static float[] chamferPath(float x, float y, float w, float h, float r) {
        // Two points per side, each r in from its corner. The eight points keep their order only
        // while r is at most half of w and of h; past that the outline crosses itself, which poly
        // does not allow.
        return new float[]{
                x + r, y, x + w - r, y, x + w, y + r, x + w, y + h - r,
                x + w - r, y + h, x + r, y + h, x, y + h - r, x, y + r
        };
    }

    /** A filled chamfered plate with a vertical gradient from {@code top}
     *  to {@code bottom}. */
    public static void chamferFill(GuiGraphics graphics, float x, float y, float w, float h, float r, int top, int bottom) {
        float[] pts = chamferPath(x, y, w, h, r);
        int[] colors = new int[8];
        // Each vertex's colour comes from its height inside the box, top edge to top and bottom
        // edge to bottom. With h = 20 and r = 4, a corner point at y + 4 takes t = 0.2.
        // Math.max(1, h) keeps the divisor from reaching zero.
        for (int k = 0; k < 8; k++) {
            colors[k] = lerpColor(top, bottom, (pts[2 * k + 1] - y) / Math.max(1, h));
        }
        poly(graphics, pts, colors);
    }

    public static void chamferLine(GuiGraphics graphics, float x, float y, float w, float h, float r, float width, int color) {
        float[] pts = chamferPath(x, y, w, h, r);
        for (int k = 0; k < 8; k++) {
            // Index 7 wraps to 0 so the outline closes.
            int next = (k + 1) % 8;
            QuestStroke.line(graphics, pts[2 * k], pts[2 * k + 1], pts[2 * next], pts[2 * next + 1], width, color);
        }
    }

    /**
     * Unlike mix, all four bytes interpolate, alpha included, so chamferFill can blend between two
     * translucent colours.
     */
    private static int lerpColor(int from, int to, float t) {
        float clamp = Math.clamp(t, 0, 1);
        int result = 0;
        for (int shift = 0; shift < 32; shift += 8) {
            int c = (from >>> shift) & 0xFF;
            result |= Math.round(c + (((to >>> shift) & 0xFF) - c) * clamp) << shift;
        }
        return result;
    }

    // --- text ---

    public static void text(GuiGraphics graphics, QuestType.Face face, String text, float x, float y, float size, float tracking, int color, int shadow) {
        // y is treated as the vertical centre: the text moves up by half the height of "Ag" at
        // this size, so lines centre the same whatever characters they hold.
        QuestType.draw(graphics, face, text, x, y - QuestType.height(face, "Ag", size) / 2.0F, size, tracking, color, shadow);
    }

    public static void fitted(GuiGraphics graphics, QuestType.Face face, String text, float x, float y, float maxWidth, float size, float tracking, int color, int shadow) {
        // QuestType.fit gets the string to maxWidth first, and the fitted result is drawn.
        text(graphics, face, QuestType.fit(face, text, size, tracking, maxWidth), x, y, size, tracking, color, shadow);
    }

    /** Uppercase caption with measured tracking. */
    public static void caps(GuiGraphics graphics, String text, float x, float y, int color, int shadow) {
        // Locale.ROOT keeps the uppercase mapping the same in every locale, so a Turkish locale,
        // for example, does not swap the letter i for a dotted capital.
        text(graphics, QuestType.Face.DISPLAY, text.toUpperCase(Locale.ROOT), x, y, 7, 1.6F, color, shadow);
    }

    /** One reusable plate for window, cards and content panels: a gradient
     *  body, a frame that lights with {@code glow}, an optional accent rule
     *  and an optional darker inset for the pressed state. */
    public static void panel(GuiGraphics graphics, float x, float y, float w, float h, float glow, boolean lit, boolean accent, boolean inset, float alpha) {
        // Plates that are nearly transparent or under 4 units in either dimension are skipped.
        if (alpha < 0.004F || w < 4 || h < 4) return;
        // An unlit panel ignores glow entirely, so hover on an inactive control adds no light.
        float g = lit ? glow : 0;
        // The corner cut is 20% of the height, kept between 2.5 and 5: h = 10 gives 2.5, h = 20
        // gives 4, h = 40 gives 5.
        float r = Math.max(2.5F, Math.min(5, h * 0.2F));
        // Base plate: the dark-blue body with a quiet vertical gradient.
        chamferFill(graphics, x, y, w, h, r, alpha(DEEP, alpha * ((accent ? 0.55F : 0.32F) + 0.30F * g)), alpha(NAVY, alpha * 0.85F));
        if (g > 0.01F) {
            // A wide, faint bloom traced along the chamfer path.
            chamferLine(graphics, x, y, w, h, r, 3, alpha(BLUE, alpha * 0.22F * g));
        }
        // An unlit frame is steel at 40%. A lit frame is ice when the glow passes half or the
        // panel is accented, otherwise steel, at 65% to 95% depending on glow.
        chamferLine(graphics, x, y, w, h, r, 0.8F, !lit ? alpha(STEEL, alpha * 0.4F) : alpha(g > 0.5F || accent ? ICE : STEEL, alpha * (0.65F + 0.30F * g)));
        if (g > 0.01F) {
            // A faint silver hairline inset 2.5 units, its cut reduced by 1.5 but never below 2,
            // shows only while glowing.
            chamferLine(graphics, x + 2.5F, y + 2.5F, w - 5, h - 5, Math.max(2, r - 1.5F), 0.5F, alpha(SILVER, alpha * 0.3F * g));
        }
        if (accent) {
            // An ice rule along the bottom edge, brightest at the middle and
            // fading toward the corners.
            float a = alpha * (0.4F + 0.4F * g);
            // Two halves meet at the centre so the alpha peaks there; each starts 8 units in from
            // its side.
            rule(graphics, x + 8, x + w / 2, y + h - 1.2F, ICE, 0, a, 0.9F);
            rule(graphics, x + w / 2, x + w - 8, y + h - 1.2F, ICE, a, 0, 0.9F);
        }
        if (inset) {
            // A darker inner plate.
            chamferFill(graphics, x + 2, y + 2, w - 4, h - 4, r, alpha(DEEP, alpha * 0.45F), alpha(DEEP, alpha * 0.45F));
        }
    }

    public static void gauge(GuiGraphics graphics, float x, float y, float w, int value, int max, int color, float alpha) {
        // A two-pixel track split by nine tick marks.
        graphics.fill(Math.round(x), Math.round(y), Math.round(x + w), Math.round(y + 2), alpha(STEEL, alpha * 0.35F));
        // A max of zero or less yields no fill, and value is clamped to the track. value 3, max 4,
        // w 40 fills to x + 30 and puts the glow at x + 30.
        float fraction = max <= 0 ? 0 : Math.clamp(value / (float) max, 0, 1);
        if (fraction > 0) {
            rule(graphics, x, x + w * fraction, y + 1, color, 0.7F * alpha, 1 * alpha, 2);
            // Bloom at the leading edge of the fill.
            glow(graphics, x + w * fraction, y + 1, 4, color, 0.6F * alpha);
        }
        // Ticks sit at each tenth of w and are drawn after the fill, so they cut through it.
        for (int tick = 1; tick < 10; tick++) {
            graphics.fill(Math.round(x + w * tick / 10), Math.round(y), Math.round(x + w * tick / 10) + 1, Math.round(y + 2), alpha(NAVY, alpha * 0.9F));
        }
    }

    /** Types out "{@code label}  {@code body}" with a blinking cursor.
     *  {@code visible} is the count of characters on screen; the label is
     *  drawn in sage, the body in white. */
    public static void statement(GuiGraphics graphics, String label, String body, float x, float y, float size, int visible, float alpha) {
        String full = label + "  " + body;
        int count = Math.clamp(visible, 0, full.length());
        // When count would end between the halves of a surrogate pair, it steps back one so no
        // half character is drawn; with a pair at indices 3–4 and visible 4, count becomes 3.
        if (count > 0 && count < full.length() && Character.isLowSurrogate(full.charAt(count))) {
            count--;
        }
        if (count == 0) return;
        // The label part uses only as many characters as are visible, up to the label's full
        // length.
        String shown = full.substring(0, Math.min(count, label.length()));
        text(graphics, QuestType.Face.BODY, shown, x, y, size, 0, alpha(SAGE, alpha), -1);
        // The body starts after the full label's width, which is correct because body characters
        // appear only once the label is complete.
        float labelWidth = QuestType.width(QuestType.Face.BODY, label, size, 0);
        if (count > label.length()) {
            text(graphics, QuestType.Face.BODY, full.substring(label.length(), count), x + labelWidth, y, size, 0, alpha(WHITE, alpha), -1);
        }
        // The cursor shows only while typing is unfinished and blinks on for 540 ms of every 900
        // ms. It sits 2 units after the shown text and spans 0.9 of size, centred on y.
        if (count < full.length() && System.currentTimeMillis() % 900L < 540L) {
            float shownWidth = QuestType.width(QuestType.Face.BODY, full.substring(0, count), size, 0);
            graphics.fill(Math.round(x + shownWidth + 2), Math.round(y - size * 0.45F), Math.round(x + shownWidth + 3), Math.round(y + size * 0.45F), alpha(SAGE, alpha * 0.9F));
        }
    }

    public static void field(GuiGraphics graphics, float x, float y, float w, float h, boolean focused) {
        // Field opacities are fixed and do not take a widget alpha.
        chamferFill(graphics, x, y, w, h, 3, alpha(NAVY, 0.85F), alpha(NAVY, 0.85F));
        chamferLine(graphics, x, y, w, h, 3, 0.8F, alpha(focused ? ICE : STEEL, 0.8F));
        // Focus switches the outline to ice and raises the underline's starting strength from 0.45
        // to 0.8; it fades to 0.05 at the right.
        rule(graphics, x + 4, x + w - 4, y + h - 1, ICE, focused ? 0.8F : 0.45F, 0.05F, 0.6F);
    }

    public static void tooltip(GuiGraphics graphics, float x, float y, float w, float h) {
        // A fixed, nearly opaque navy plate with a steel frame.
        chamferFill(graphics, x, y, w, h, 4, alpha(NAVY, 0.94F), alpha(NAVY, 0.94F));
        chamferLine(graphics, x, y, w, h, 4, 0.8F, alpha(STEEL, 0.9F));
    }

    // --- the buttons ---

    public enum Style { PANEL, PRIMARY, TAB, LINK, SEGMENT, PLUS, MINUS, LOCATE, SWATCH }

    /** One control, valid for all its states: hover brightens its own edge,
     *  the chosen state fills (or underlines, for tabs), disabled fades,
     *  pressed darkens. No vanilla textures. */
    public static final class Button extends AbstractButton {
        /**
         * Picks which branch of renderWidget draws this control.
         */
        private final Style style;
        private final Runnable action;
        /**
         * Read on every render; by default nothing is ever chosen.
         */
        private BooleanSupplier chosen = () -> false;
        /**
         * Read each frame; zero or below shows no badge.
         */
        private IntSupplier badge = () -> 0;
        /**
         * The drawn text. shows() changes only this, so narration still uses the message given to
         * the constructor.
         */
        private String shown;
        /**
         * RGB for SWATCH only; renderWidget forces it opaque before fading.
         */
        private int swatch;
        /**
         * The index within a segmented group, -1 when not in one. Index 0 draws the shared
         * backdrop, segments times this button's width, so the group is assumed to have equal
         * widths laid out to the right.
         */
        private int segment = -1;
        private int segments;
        /**
         * Used by the TITLE text of PANEL, PRIMARY and SEGMENT.
         */
        private float textSize = 13;
        /**
         * Eased hover amount from 0 to 1, carried between frames.
         */
        private float emphasis;
        /**
         * nanoTime of the last hover() call; zero until the first render, which makes the first
         * step snap.
         */
        private long lastFrame;

        public Button(int x, int y, int width, int height, String shown, Style style, Runnable action) {
            super(x, y, width, height, Component.literal(shown));
            this.style = style;
            this.action = action;
            this.shown = shown;
        }

        /**
         * Each setter returns this so calls can be chained after the constructor.
         */
        public Button chosen(BooleanSupplier chosen) {
            this.chosen = chosen;
            return this;
        }

        public Button badge(IntSupplier badge) {
            this.badge = badge;
            return this;
        }

        public Button shows(String shown) {
            this.shown = shown;
            return this;
        }

        public Button size(float textSize) {
            this.textSize = textSize;
            return this;
        }

        public Button colour(int swatch) {
            this.swatch = swatch;
            return this;
        }

        /**
         * index is this button's place in the group; count is the group size used for the backdrop
         * width.
         */
        public Button segment(int index, int count) {
            this.segment = index;
            this.segments = count;
            return this;
        }

        @Override
        public void onPress() {
            // An inactive button ignores presses even if onPress is called directly.
            if (active) {
                action.run();
            }
        }

        private float hover() {
            boolean target = active && isHoveredOrFocused();
            long nanoTime = System.nanoTime();
            // Frame-rate independent ease toward the target; the time step is
            // capped at 100 ms so a hitch cannot make it jump.
            float step = lastFrame == 0 ? 1 : 1 - (float) Math.exp(-Math.min(0.1, (nanoTime - lastFrame) / 1.0E9) * 18);
            lastFrame = nanoTime;
            // Reduced motion skips easing and snaps straight to 0 or 1.
            emphasis = QuestStyleSettings.reducedMotion() ? (target ? 1 : 0) : emphasis + ((target ? 1 : 0) - emphasis) * step;
            return emphasis;
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            float hover = hover();
            float x = getX();
            float y = getY();
            float w = width;
            float h = height;
            float alpha = this.alpha;
            boolean isChosen = chosen.getAsBoolean();
            // Pressed needs an active button, the pointer over it and the left mouse button held;
            // it drives the darker inset.
            boolean pressed = active && isHovered() && Minecraft.getInstance().mouseHandler.isLeftPressed();
            int ink = active ? WHITE : SOFT;
            switch (style) {
                case PANEL, PRIMARY -> {
                    // A chosen PANEL or PRIMARY glows fully whatever the hover; PRIMARY also gets
                    // the accent rule.
                    panel(graphics, x, y, w, h, Math.max(hover, isChosen ? 1 : 0),
                            active, style == Style.PRIMARY, pressed, alpha);
                    int count = badge.getAsInt();
                    // Six units of padding on each side.
                    float innerW = w - 12;
                    if (count > 0 && active) {
                        String badgeText = Integer.toString(count);
                        float badgeW = QuestType.width(QuestType.Face.DISPLAY, badgeText, 8.5F, 0.4F) + 10;
                        // The title loses the badge width plus a 4-unit gap and is re-centred in
                        // what remains. With w = 100 and badgeW = 15, titleW = 88 − 19 = 69,
                        // centred at x + 40.5.
                        float titleW = innerW - (badgeW + 4);
                        chamferFill(graphics, x + w - badgeW - 6, y + h / 2 - 6, badgeW, 12, 2.5F, alpha(ICE, alpha * 0.22F), alpha(ICE, alpha * 0.22F));
                        chamferLine(graphics, x + w - badgeW - 6, y + h / 2 - 6, badgeW, 12, 2.5F, 0.6F, alpha(ICE, alpha * 0.7F));
                        text(graphics, QuestType.Face.DISPLAY, badgeText, x + w - 6 - badgeW / 2, y + h / 2, 8.5F, 0.4F, alpha(WHITE, alpha), 0);
                        fitted(graphics, QuestType.Face.TITLE, shown, x + 6 + titleW / 2, y + h / 2 + 0.5F, titleW, textSize, 0, alpha(ink, alpha * (active ? 1 : 0.75F)), 0);
                    } else {
                        fitted(graphics, QuestType.Face.TITLE, shown, x + w / 2, y + h / 2 + 0.5F, innerW, textSize, 0, alpha(ink, alpha * (active ? 1 : 0.75F)), 0);
                    }
                }
                case TAB -> {
                    // The label is uppercased and drawn from x + 4. When chosen, the underline
                    // runs from x + 2 to x + 6 + labelW, brightest under the label's centre, where
                    // a sage diamond sits.
                    String label = shown.toUpperCase(Locale.ROOT);
                    float labelW = QuestType.width(QuestType.Face.DISPLAY, label, 9.5F, 2);
                    text(graphics, QuestType.Face.DISPLAY, label, x + 4, y + h / 2, 9.5F, 2,
                            alpha(isChosen ? -1 : SILVER, alpha * (isChosen ? 1 : 0.75F + 0.25F * hover)), -1);
                    if (isChosen) {
                        float mid = x + 4 + labelW / 2;
                        rule(graphics, x + 2, mid, y + h - 1, ICE, 0, 0.9F * alpha, 1);
                        rule(graphics, mid, x + 6 + labelW, y + h - 1, ICE, 0.9F * alpha, 0, 1);
                        diamond(graphics, mid, y + h - 1, 2, alpha(SAGE, alpha));
                    }
                }
                // Links are plain body text with no plate, brightening slightly on hover.
                case LINK -> fitted(graphics, QuestType.Face.BODY, shown, x + w / 2, y + h / 2, w, 7.8F, 0,
                        alpha(active ? SILVER : SOFT, alpha * (active ? 0.8F + 0.2F * hover : 0.5F)), 0);
                case SEGMENT -> {
                    // Only the first segment draws the group plate. Each later segment draws a
                    // 1-unit divider at its left edge unless it is the chosen one.
                    if (segment == 0) {
                        panel(graphics, x, y, w * segments, h, 0, true, false, false, alpha);
                    } else if (!isChosen) {
                        graphics.fill(Math.round(x), Math.round(y + 5), Math.round(x) + 1, Math.round(y + h - 5), alpha(STEEL, alpha * 0.45F));
                    }
                    // The chosen segment gets its own ice-outlined inner plate, inset 2 units.
                    if (isChosen) {
                        chamferFill(graphics, x + 2, y + 2, w - 4, h - 4, 2.5F, alpha(DEEP, alpha * 0.9F), alpha(DEEP, alpha * 0.9F));
                        chamferLine(graphics, x + 2, y + 2, w - 4, h - 4, 2.5F, 0.7F, alpha(ICE, alpha * 0.8F));
                    }
                    fitted(graphics, QuestType.Face.TITLE, shown, x + w / 2, y + h / 2 + 0.5F, w - 6, textSize, 0,
                            alpha(isChosen ? -1 : active ? SILVER : SOFT, alpha * (isChosen ? 1 : active ? 0.85F + 0.15F * hover : 0.55F)), 0);
                }
                case PLUS, MINUS, LOCATE -> {
                    panel(graphics, x, y, w, h, hover, active, false, pressed, alpha);
                    float cx = x + w / 2;
                    float cy = y + h / 2;
                    int lineColor = alpha(ink, alpha);
                    if (style == Style.LOCATE) {
                        // The locate glyph is a 3.6 ring with four short ticks, from 4.6 to 6.4,
                        // pointing right, down, left and up.
                        QuestStroke.arc(graphics, cx, cy, 3.6F, 0, Math.PI * 2, 0.9F, lineColor);
                        for (int k = 0; k < 4; k++) {
                            double angle = k * Math.PI / 2;
                            QuestStroke.line(graphics, cx + (float) Math.cos(angle) * 4.6F, cy + (float) Math.sin(angle) * 4.6F,
                                    cx + (float) Math.cos(angle) * 6.4F, cy + (float) Math.sin(angle) * 6.4F, 0.9F, lineColor);
                        }
                    } else {
                        // Both glyphs share a horizontal bar 7 units wide; PLUS adds the vertical
                        // bar.
                        QuestStroke.line(graphics, cx - 3.5F, cy, cx + 3.5F, cy, 1, lineColor);
                        if (style == Style.PLUS) {
                            QuestStroke.line(graphics, cx, cy - 3.5F, cx, cy + 3.5F, 1, lineColor);
                        }
                    }
                }
                case SWATCH -> {
                    // OR-ing in 0xFF000000 makes the swatch opaque before alpha() scales it.
                    chamferFill(graphics, x + 1, y + 1, w - 2, h - 2, 3,
                            alpha(0xFF000000 | swatch, alpha * 0.92F), alpha(0xFF000000 | swatch, alpha * 0.92F));
                    chamferLine(graphics, x + 1, y + 1, w - 2, h - 2, 3, isChosen ? 1.4F : 0.8F,
                            isChosen ? alpha(WHITE, alpha) : alpha(NAVY, alpha * 0.9F));
                    // The white hover overlay fades in with the eased hover value.
                    if (hover > 0.05F) {
                        chamferLine(graphics, x + 1, y + 1, w - 2, h - 2, 3, 1, alpha(WHITE, alpha * 0.6F * hover));
                    }
                }
            }
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            // Narration uses the constructor message, not the shown text.
            defaultButtonNarrationText(output);
        }
    }

    /** An on/off switch. When on, the track fills blue with an ice outline
     *  and the knob glows; when off it stays navy with a steel outline. */
    public static final class Switch extends AbstractButton {
        /**
         * Read on every render and narration, so the switch shows outside state with nothing
         * stored here.
         */
        private final BooleanSupplier on;
        private final Runnable action;
        /**
         * Hover here snaps to 0 or 1 each frame; unlike Button, nothing eases it.
         */
        private float emphasis;

        public Switch(int x, int y, String text, BooleanSupplier on, Runnable action) {
            // Fixed 28 by 16 size; the caption is used only for narration.
            super(x, y, 28, 16, Component.literal(text));
            this.on = on;
            this.action = action;
        }

        @Override
        public void onPress() {
            if (active) {
                action.run();
            }
        }

        @Override
        protected void renderWidget(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            emphasis = active && isHoveredOrFocused() ? 1 : 0;
            boolean isOn = on.getAsBoolean();
            // The track is inset 2 units: 24 by 12, with end radius 6.
            float left = getX() + 2;
            float top = getY() + 2;
            float trackW = 24;
            float r = 12 / 2F;
            float fade = alpha * (active ? 1 : 0.55F);
            // The track is a stadium: one polygon with half-circle ends.
            float[] pts = new float[40];
            // Ten points per end cap at 20° steps over half a circle. Subtracting sin makes the
            // left cap run from the top through the left edge to the bottom, and the right cap run
            // from the bottom through the right edge back to the top, so the 20 points form one
            // closed outline.
            for (int k = 0; k < 10; k++) {
                double angle = Math.PI / 2 + k * Math.PI / 9;
                pts[2 * k] = left + r + (float) Math.cos(angle) * r;
                pts[2 * k + 1] = top + r - (float) Math.sin(angle) * r;
            }
            for (int k = 0; k < 10; k++) {
                double angle = -Math.PI / 2 + k * Math.PI / 9;
                pts[20 + 2 * k] = left + trackW - r + (float) Math.cos(angle) * r;
                pts[21 + 2 * k] = top + r - (float) Math.sin(angle) * r;
            }
            int fill = isOn ? alpha(BLUE, fade * (0.32F + 0.15F * emphasis)) : alpha(NAVY, fade * 0.85F);
            poly(graphics, pts, fill);
            // The outline strokes the same 20 points, and index 19 wraps to 0.
            for (int i = 0; i < 20; i++) {
                int next = (i + 1) % 20;
                QuestStroke.line(graphics, pts[2 * i], pts[2 * i + 1], pts[2 * next], pts[2 * next + 1], 0.8F,
                        isOn ? alpha(ICE, fade * 0.85F) : alpha(STEEL, fade * (0.7F + 0.25F * emphasis)));
            }
            // The knob centres on the right cap's centre when on and on the left cap's centre when
            // off.
            float knobX = isOn ? left + trackW - r : left + r;
            if (isOn) {
                glow(graphics, knobX, top + r, 7, ICE, 0.35F * fade);
            }
            // The knob radius is r − 2.2 = 3.8 units.
            disc(graphics, knobX, top + r, r - 2.2F, isOn ? alpha(WHITE, fade) : alpha(SILVER, fade * 0.7F));
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            // The narrated title is the message plus a literal English ": allowed" or ": blocked",
            // read from the current state.
            output.add(NarratedElementType.TITLE, Component.literal(getMessage().getString() + (on.getAsBoolean() ? ": allowed" : ": blocked")));
        }
    }
}
