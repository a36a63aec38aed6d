// Stand-in for Minecraft: the hand an interaction uses.
package net.minecraft.world;

public enum InteractionHand { MAIN_HAND }
