// Stand-in for JourneyMap: its UI manager, which the mod's plugin finds by name to open the fullscreen map.
package journeymap.client.ui;

import journeymap.client.ui.fullscreen.Fullscreen;
import net.minecraft.client.Minecraft;

public final class UIManager {
    public static final UIManager INSTANCE = new UIManager();

    private UIManager() {}

    /** The fullscreen map on screen, opened first if another screen (or none) is shown. */
    public Fullscreen getOrOpenFullscreenMap() {
        Minecraft minecraft = Minecraft.getInstance();
        if (!(minecraft.screen instanceof Fullscreen)) minecraft.setScreen(new Fullscreen());
        return (Fullscreen) minecraft.screen;
    }
}
