// Stand-in for Minecraft: how a projectile is turned aside (type only).
package net.minecraft.world.entity.projectile;

public interface ProjectileDeflection {}
