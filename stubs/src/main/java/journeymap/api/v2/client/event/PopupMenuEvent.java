// Stand-in for JourneyMap: the fullscreen map's right-click popup menu being built.
package journeymap.api.v2.client.event;

import journeymap.api.v2.client.fullscreen.IFullscreen;
import journeymap.api.v2.client.fullscreen.ModPopupMenu;

public class PopupMenuEvent {
    private final ModPopupMenu popupMenu;
    private final IFullscreen fullscreen;

    public PopupMenuEvent(ModPopupMenu popupMenu, IFullscreen fullscreen) {
        this.popupMenu = popupMenu;
        this.fullscreen = fullscreen;
    }

    public ModPopupMenu getPopupMenu() { return popupMenu; }
    public IFullscreen getFullscreen() { return fullscreen; }
}
