// Stand-in for Minecraft: a component's color (RGB, null when unset) and click action.
package net.minecraft.network.chat;

public record Style(Integer getColor, ClickEvent getClickEvent) {
    public static final Style EMPTY = new Style(null, null);

    public Style withColor(int rgb) { return new Style(rgb, getClickEvent); }
    public Style withClickEvent(ClickEvent event) { return new Style(getColor, event); }
}
