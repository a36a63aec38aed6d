// Stand-in for Minecraft: a bed's head or foot.
package net.minecraft.world.level.block.state.properties;

public enum BedPart { HEAD, FOOT }
