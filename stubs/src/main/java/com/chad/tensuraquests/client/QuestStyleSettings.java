// Stand-in for the tensuraquests mod: the client style settings.
package com.chad.tensuraquests.client;

import net.minecraft.client.gui.GuiGraphics;

public final class QuestStyleSettings {
    private static boolean reducedMotion;

    private QuestStyleSettings() {}

    public static boolean reducedMotion() { return reducedMotion; }
    public static void setReducedMotion(boolean value) { reducedMotion = value; }

    /** Runs the drawing as is (no smoothing here). */
    public static void smooth(GuiGraphics graphics, float scale, Runnable drawing) { drawing.run(); }
}
