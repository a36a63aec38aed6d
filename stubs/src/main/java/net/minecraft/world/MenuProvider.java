// Stand-in for Minecraft: something that opens a menu (the mod only tests for it).
package net.minecraft.world;

public interface MenuProvider {}
