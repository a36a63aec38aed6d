// Stand-in for Minecraft: the fluid in a block (type only).
package net.minecraft.world.level.material;

public class FluidState {}
