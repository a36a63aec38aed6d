// Stand-in for Minecraft: something that holds items (the mod only tests for it).
package net.minecraft.world;

public interface Container {}
