// Stand-in for Minecraft: the mouse state (no button is ever held here).
package net.minecraft.client;

public class MouseHandler {
    public boolean isLeftPressed() { return false; }
}
