// Stand-in for Minecraft: the mouse state.
package net.minecraft.client;

public class MouseHandler {
    public boolean leftPressed;

    public boolean isLeftPressed() { return leftPressed; }
}
