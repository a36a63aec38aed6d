// Stand-in for Minecraft: the side of a door's hinge.
package net.minecraft.world.level.block.state.properties;

public enum DoorHingeSide { LEFT, RIGHT }
