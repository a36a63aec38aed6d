// Stand-in for Minecraft: a fluid that spreads (mixin target, type only).
package net.minecraft.world.level.material;

public abstract class FlowingFluid {}
