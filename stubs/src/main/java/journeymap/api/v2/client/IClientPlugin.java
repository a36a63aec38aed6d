// Stand-in for JourneyMap: a client plugin, constructed and initialized by the map.
package journeymap.api.v2.client;

public interface IClientPlugin {
    String getModId();

    void initialize(IClientAPI api);
}
