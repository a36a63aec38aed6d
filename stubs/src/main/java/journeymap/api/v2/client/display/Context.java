// Stand-in for JourneyMap: map types and map UIs.
package journeymap.api.v2.client.display;

public interface Context {
    enum MapType { Day, Underground }

    enum UI { Any, Fullscreen, Minimap }
}
