// Stand-in for JourneyMap: an overlay drawn on the map (here only holding what is set on it).
package journeymap.api.v2.client.display;

import java.util.EnumSet;
import java.util.Set;

import journeymap.api.v2.client.model.TextProperties;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public abstract class Overlay {
    private final String modId;
    private ResourceKey<Level> dimension;
    private String title, label, overlayGroupName;
    private Set<Context.UI> activeUIs = EnumSet.of(Context.UI.Any);
    private int minZoom = 0, maxZoom = 16384, displayOrder;
    private TextProperties textProperties = new TextProperties();

    protected Overlay(String modId, ResourceKey<Level> dimension) {
        this.modId = modId;
        this.dimension = dimension;
    }

    public String getModId() { return modId; }
    public ResourceKey<Level> getDimension() { return dimension; }
    public String getTitle() { return title; }
    public String getLabel() { return label; }
    public String getOverlayGroupName() { return overlayGroupName; }
    public Set<Context.UI> getActiveUIs() { return activeUIs; }
    public int getMinZoom() { return minZoom; }
    public int getMaxZoom() { return maxZoom; }
    public int getDisplayOrder() { return displayOrder; }
    public TextProperties getTextProperties() { return textProperties; }

    public Overlay setDimension(ResourceKey<Level> dimension) { this.dimension = dimension; return this; }
    public Overlay setTitle(String title) { this.title = title; return this; }
    public Overlay setLabel(String label) { this.label = label; return this; }
    public Overlay setOverlayGroupName(String name) { this.overlayGroupName = name; return this; }
    public Overlay setMinZoom(int minZoom) { this.minZoom = minZoom; return this; }
    public Overlay setMaxZoom(int maxZoom) { this.maxZoom = maxZoom; return this; }
    public Overlay setDisplayOrder(int displayOrder) { this.displayOrder = displayOrder; return this; }
    public Overlay setTextProperties(TextProperties properties) { this.textProperties = properties; return this; }

    public Overlay setActiveUIs(Context.UI... uis) {
        activeUIs = uis.length == 0 ? EnumSet.noneOf(Context.UI.class) : EnumSet.of(uis[0], uis);
        return this;
    }
}
