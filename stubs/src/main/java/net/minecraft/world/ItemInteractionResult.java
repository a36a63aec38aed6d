// Stand-in for Minecraft: the outcome of using an item on a block.
package net.minecraft.world;

public enum ItemInteractionResult { FAIL }
