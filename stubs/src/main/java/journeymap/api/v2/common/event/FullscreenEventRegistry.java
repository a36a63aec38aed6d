// Stand-in for JourneyMap: fullscreen map event registries.
package journeymap.api.v2.common.event;

import journeymap.api.v2.client.event.FullscreenMapEvent;
import journeymap.api.v2.client.event.PopupMenuEvent;

public final class FullscreenEventRegistry {
    public static final EventRegistry<PopupMenuEvent> FULLSCREEN_POPUP_MENU_EVENT = new EventRegistry<>();
    public static final EventRegistry<FullscreenMapEvent.ClickEvent> FULLSCREEN_MAP_CLICK_EVENT = new EventRegistry<>();
    public static final EventRegistry<FullscreenMapEvent.MouseDraggedEvent> FULLSCREEN_MAP_DRAG_EVENT = new EventRegistry<>();
    public static final EventRegistry<FullscreenMapEvent.MouseMoveEvent> FULLSCREEN_MAP_MOVE_EVENT = new EventRegistry<>();

    private FullscreenEventRegistry() {}
}
