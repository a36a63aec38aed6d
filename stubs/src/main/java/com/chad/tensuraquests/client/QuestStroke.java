// Stand-in for the tensuraquests mod: stroke drawing (draws nothing) and the on-screen pixel size.
package com.chad.tensuraquests.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import org.joml.Vector3f;

public final class QuestStroke {
    private QuestStroke() {}

    public static void line(GuiGraphics graphics, float x0, float y0, float x1, float y1, float width, int color) {}
    public static void arc(GuiGraphics graphics, float cx, float cy, float radius, double from, double to, float width, int color) {}

    /** One window pixel in the current pose's units. */
    public static float pixel(GuiGraphics graphics) {
        float scale = graphics.pose().last().pose().getScale(new Vector3f()).x * (float) Minecraft.getInstance().getWindow().getGuiScale();
        return 1 / Math.max(1e-4F, scale);
    }
}
