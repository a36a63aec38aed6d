// Stand-in for JourneyMap: client event registries.
package journeymap.api.v2.common.event;

import journeymap.api.v2.client.event.MappingEvent;

public final class ClientEventRegistry {
    public static final EventRegistry<MappingEvent> MAPPING_EVENT = new EventRegistry<>();

    private ClientEventRegistry() {}
}
