// Stand-in for JourneyMap: the fullscreen map screen as events expose it.
package journeymap.api.v2.client.fullscreen;

import journeymap.api.v2.client.util.UIState;

@FunctionalInterface
public interface IFullscreen {
    UIState getUiState();
}
