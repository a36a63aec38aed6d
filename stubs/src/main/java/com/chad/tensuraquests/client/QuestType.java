// Stand-in for the tensuraquests mod: its type faces, measured by the client font's metrics.
package com.chad.tensuraquests.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;

public final class QuestType {
    private static final String ELLIPSIS = "…";

    private QuestType() {}

    public enum Face { DISPLAY, BODY, TITLE }

    public static Font readingFont() { return Minecraft.getInstance().font; }

    /** Font width scaled from its line height to size, plus tracking between characters. */
    public static float width(Face face, String text, float size, float tracking) {
        Font font = readingFont();
        int count = text.codePointCount(0, text.length());
        return font.width(text) * size / font.lineHeight + tracking * Math.max(0, count - 1);
    }

    public static float height(Face face, String text, float size) { return size; }

    /** The text if it fits maxWidth, else its longest prefix that fits with an ellipsis ("" if none does). */
    public static String fit(Face face, String text, float size, float tracking, float maxWidth) {
        if (width(face, text, size, tracking) <= maxWidth) return text;
        for (int end = text.length(); end > 0; ) {
            end = text.offsetByCodePoints(end, -1);
            String cut = text.substring(0, end) + ELLIPSIS;
            if (width(face, cut, size, tracking) <= maxWidth) return cut;
        }
        return "";
    }

    public static void draw(GuiGraphics graphics, Face face, String text, float x, float y, float size, float tracking, int color, int shadow) {}
}
