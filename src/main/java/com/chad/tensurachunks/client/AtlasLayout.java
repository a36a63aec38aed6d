package com.chad.tensurachunks.client;

/** Exact, reversible transform between screen coordinates and the fixed-size atlas sheet. */
public record AtlasLayout(float x, float y, float scale) {
  public static final int W = 960;
  public static final int H = 540;
  public static final int MAP_X = 16;
  public static final int MAP_Y = 86;
  public static final int MAP_W = 712;
  public static final int MAP_H = 414;
  public static final int SIDE_X = 740;
  public static final int SIDE_W = 204;

  /** Fits the 16:9 sheet by its short side and centers it. */
  public static AtlasLayout fit(int width, int height) {
    // The smaller axis ratio keeps the whole sheet visible. The floor stops localX/localY from
    // dividing by zero on a zero-sized window. A 1920x1200 window gives scale 2 with a 60 px top
    // margin.
    float scale = Math.max(0.001f, Math.min(width / (float) W, height / (float) H));
    return new AtlasLayout((width - W * scale) / 2f, (height - H * scale) / 2f, scale);
  }

  /** Converts screen coordinates back to sheet coordinates. */
  public double localX(double screen) { return (screen - x) / scale; }
  public double localY(double screen) { return (screen - y) / scale; }
  /**
   * Returns screen {x, y, width, height} for a sheet rectangle, each value rounded.
   */
  public int[] bounds(int localX, int localY, int w, int h) {
    return new int[] { Math.round(x + localX * scale), Math.round(y + localY * scale), Math.round(w * scale), Math.round(h * scale) };
  }
}
