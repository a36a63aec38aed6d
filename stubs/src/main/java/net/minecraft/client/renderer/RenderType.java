// Stand-in for Minecraft: a named render type.
package net.minecraft.client.renderer;

public record RenderType(String name) {
    private static final RenderType GUI = new RenderType("gui");

    public static RenderType gui() { return GUI; }
}
