// Stand-in for JourneyMap: an image drawn for a marker.
package journeymap.api.v2.client.model;

import com.mojang.blaze3d.platform.NativeImage;

public class MapImage {
    private final NativeImage image;
    private int displayWidth, displayHeight;
    private boolean centered;

    public MapImage(NativeImage image) {
        this.image = image;
        this.displayWidth = image.getWidth();
        this.displayHeight = image.getHeight();
    }

    public MapImage centerAnchors() { centered = true; return this; }
    public MapImage setDisplayWidth(int width) { displayWidth = width; return this; }
    public MapImage setDisplayHeight(int height) { displayHeight = height; return this; }

    public NativeImage getImage() { return image; }
    public int getDisplayWidth() { return displayWidth; }
    public int getDisplayHeight() { return displayHeight; }
    public double getAnchorX() { return centered ? displayWidth / 2.0 : 0; }
    public double getAnchorY() { return centered ? displayHeight / 2.0 : 0; }
}
