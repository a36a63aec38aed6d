// Stand-in for JourneyMap: a marker (icon at a point) overlay.
package journeymap.api.v2.client.display;

import journeymap.api.v2.client.model.MapImage;
import net.minecraft.core.BlockPos;

public class MarkerOverlay extends Overlay {
    private BlockPos point;
    private final MapImage icon;

    public MarkerOverlay(String modId, BlockPos point, MapImage icon) {
        super(modId, null);
        this.point = point;
        this.icon = icon;
    }

    public BlockPos getPoint() { return point; }
    public MapImage getIcon() { return icon; }
    public MarkerOverlay setPoint(BlockPos point) { this.point = point; return this; }
}
