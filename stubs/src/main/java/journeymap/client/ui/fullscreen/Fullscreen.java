// Stand-in for JourneyMap: the fullscreen map screen (plain; draws nothing), matched by name by the mod's plugin.
package journeymap.client.ui.fullscreen;

import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class Fullscreen extends Screen {
    public Fullscreen() { super(Component.literal("JourneyMap")); }
}
