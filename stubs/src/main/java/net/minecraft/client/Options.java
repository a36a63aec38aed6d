// Stand-in for Minecraft: the client options.
package net.minecraft.client;

public class Options {
    public boolean hideGui;
}
