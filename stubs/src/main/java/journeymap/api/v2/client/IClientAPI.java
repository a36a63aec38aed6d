// Stand-in for JourneyMap: the client API handed to a plugin.
package journeymap.api.v2.client;

import journeymap.api.v2.client.display.Context;
import journeymap.api.v2.client.display.Overlay;
import journeymap.api.v2.client.util.UIState;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public interface IClientAPI {
    void show(Overlay overlay) throws Exception;

    void remove(Overlay overlay);

    void removeAll(String modId);

    boolean exists(Overlay overlay);

    UIState getUIState(Context.UI ui);

    /** 16x16 mapped pixels of one chunk (row-major, as NativeImage.setPixelRGBA takes them), or null if not mapped. */
    int[] getMappedChunk(ResourceKey<Level> dimension, Context.MapType type, Integer y, int chunkX, int chunkZ);
}
