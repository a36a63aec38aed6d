// Stand-in for Minecraft: a source of random numbers (type only).
package net.minecraft.util;

public interface RandomSource {}
