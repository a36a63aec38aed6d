// Stand-in for Minecraft: the face a button or lever is attached to.
package net.minecraft.world.level.block.state.properties;

public enum AttachFace { FLOOR, WALL, CEILING }
