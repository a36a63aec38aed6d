// Stand-in for JourneyMap: the client API implementation, keeping shown overlays, UI states and mapped chunks.
package journeymap.api.v2.client;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import journeymap.api.v2.client.display.Context;
import journeymap.api.v2.client.display.Overlay;
import journeymap.api.v2.client.util.UIState;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public class StandInClientAPI implements IClientAPI {
    private record Tile(ResourceKey<Level> dimension, Context.MapType type, Integer y, int x, int z) {}

    private final Set<Overlay> shown = new LinkedHashSet<>();
    private final Map<Context.UI, UIState> states = new EnumMap<>(Context.UI.class);
    private final Map<Tile, int[]> tiles = new HashMap<>();

    @Override
    public void show(Overlay overlay) { shown.add(overlay); }

    @Override
    public void remove(Overlay overlay) { shown.remove(overlay); }

    @Override
    public void removeAll(String modId) { shown.removeIf(o -> Objects.equals(o.getModId(), modId)); }

    @Override
    public boolean exists(Overlay overlay) { return shown.contains(overlay); }

    /** The overlays shown now, in the order first shown. */
    public List<Overlay> shown() { return List.copyOf(shown); }

    @Override
    public UIState getUIState(Context.UI ui) { return states.get(ui); }

    public void setUIState(Context.UI ui, UIState state) { states.put(ui, state); }

    @Override
    public int[] getMappedChunk(ResourceKey<Level> dimension, Context.MapType type, Integer y, int chunkX, int chunkZ) {
        return tiles.get(new Tile(dimension, type, y, chunkX, chunkZ));
    }

    /** Maps a chunk in one colour. */
    public void putChunk(ResourceKey<Level> dimension, Context.MapType type, Integer y, int chunkX, int chunkZ, int color) {
        int[] pixels = new int[256];
        Arrays.fill(pixels, color);
        tiles.put(new Tile(dimension, type, y, chunkX, chunkZ), pixels);
    }
}
