// Stand-in for JourneyMap: how an overlay's label is drawn.
package journeymap.api.v2.client.model;

import java.util.EnumSet;
import java.util.Set;

import journeymap.api.v2.client.display.Context;

public class TextProperties {
    private int color = 0xFFFFFF, offsetY;
    private float scale = 1f;
    private Set<Context.UI> activeUIs = EnumSet.of(Context.UI.Any);

    public TextProperties setColor(int color) { this.color = color; return this; }
    public TextProperties setScale(float scale) { this.scale = scale; return this; }
    public TextProperties setOffsetY(int offsetY) { this.offsetY = offsetY; return this; }

    public TextProperties setActiveUIs(Context.UI... uis) {
        activeUIs = uis.length == 0 ? EnumSet.noneOf(Context.UI.class) : EnumSet.of(uis[0], uis);
        return this;
    }

    public int getColor() { return color; }
    public float getScale() { return scale; }
    public int getOffsetY() { return offsetY; }
    public Set<Context.UI> getActiveUIs() { return activeUIs; }
}
