// Stand-in for the tensuraquests mod: theme colours and small drawing helpers (drawing does nothing).
package com.chad.tensuraquests.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public final class QuestTheme {
    public static final int MUTED = 0xFF788398, GOLD = 0xFFD2B67E, WHITE = 0xFFD8F6FF, CYAN = 0xFF63D8FF;

    private QuestTheme() {}

    public static Component body(String text) { return Component.literal(text); }
    public static void rim(GuiGraphics graphics, int x, int y, int width, int height, int color) {}
    public static void center(GuiGraphics graphics, Component text, int x, int y, int color) {}
    public static void text(GuiGraphics graphics, Component text, int x, int y, int color) {}
    public static void diamond(GuiGraphics graphics, float cx, float cy, float radius, int color) {}
    public static void disc(GuiGraphics graphics, float cx, float cy, float radius, int color) {}
    public static void ring(GuiGraphics graphics, float cx, float cy, float radius, float width, int color) {}
}
