// Stand-in for JourneyMap: the state of a map UI (fullscreen or minimap).
package journeymap.api.v2.client.util;

import journeymap.api.v2.client.display.Context;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

public class UIState {
    public boolean active;
    public ResourceKey<Level> dimension;
    public Context.MapType mapType;
    public Integer chunkY;
    public BlockPos mapCenter;
    public AABB blockBounds;

    public UIState(boolean active, ResourceKey<Level> dimension, Context.MapType mapType, Integer chunkY,
                   BlockPos mapCenter, AABB blockBounds) {
        this.active = active;
        this.dimension = dimension;
        this.mapType = mapType;
        this.chunkY = chunkY;
        this.mapCenter = mapCenter;
        this.blockBounds = blockBounds;
    }
}
