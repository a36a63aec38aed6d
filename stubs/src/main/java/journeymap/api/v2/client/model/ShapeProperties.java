// Stand-in for JourneyMap: stroke and fill of a shape.
package journeymap.api.v2.client.model;

public class ShapeProperties {
    private int strokeColor, fillColor;
    private float strokeWidth = 1f, strokeOpacity = 1f, fillOpacity = .5f;

    public ShapeProperties setStrokeColor(int color) { strokeColor = color; return this; }
    public ShapeProperties setStrokeWidth(float width) { strokeWidth = width; return this; }
    public ShapeProperties setStrokeOpacity(float opacity) { strokeOpacity = opacity; return this; }
    public ShapeProperties setFillColor(int color) { fillColor = color; return this; }
    public ShapeProperties setFillOpacity(float opacity) { fillOpacity = opacity; return this; }

    public int getStrokeColor() { return strokeColor; }
    public float getStrokeWidth() { return strokeWidth; }
    public float getStrokeOpacity() { return strokeOpacity; }
    public int getFillColor() { return fillColor; }
    public float getFillOpacity() { return fillOpacity; }
}
