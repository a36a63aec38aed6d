// Stand-in for Minecraft (Blaze3D): an image whose pixels live in an int array.
package com.mojang.blaze3d.platform;

/**
 * Keeps pixels in a Java int array, unlike Minecraft's NativeImage, which holds them in native
 * memory that close() frees.
 */
public class NativeImage implements AutoCloseable {
    private final int width, height;
    private int[] pixels;

    public NativeImage(int width, int height, boolean clear) {
        this.width = width;
        this.height = height;
        pixels = new int[width * height];
    }

    public int getWidth() { return width; }
    public int getHeight() { return height; }
    public boolean isClosed() { return pixels == null; }

    private int index(int x, int y) {
        if (pixels == null) throw new IllegalStateException("Image is not allocated.");
        if (x < 0 || y < 0 || x >= width || y >= height)
            throw new IllegalArgumentException("(" + x + ", " + y + ") outside of image bounds (" + width + ", " + height + ")");
        return y * width + x;
    }

    public int getPixelRGBA(int x, int y) { return pixels[index(x, y)]; }
    public void setPixelRGBA(int x, int y, int abgr) { pixels[index(x, y)] = abgr; }

    public void fillRect(int x, int y, int w, int h, int abgr) {
        for (int row = y; row < y + h; row++) for (int column = x; column < x + w; column++) setPixelRGBA(column, row, abgr);
    }

    @Override
    public void close() { pixels = null; }
}
