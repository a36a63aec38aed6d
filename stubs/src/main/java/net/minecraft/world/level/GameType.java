// Stand-in for Minecraft: the game modes and the flight each grants.
package net.minecraft.world.level;

import net.minecraft.world.entity.player.Abilities;

public enum GameType {
    SURVIVAL, CREATIVE, SPECTATOR;

    public void updatePlayerAbilities(Abilities a) {
        a.mayfly = this != SURVIVAL;
        a.flying = this == SPECTATOR || this == CREATIVE && a.flying;
    }
}
