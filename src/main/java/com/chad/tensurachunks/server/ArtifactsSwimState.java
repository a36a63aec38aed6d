/*
 * Lets ArtifactsNative end a player's Artifacts swimming through any swim data that implements it.
 */
package com.chad.tensurachunks.server;

import net.minecraft.world.entity.player.Player;

public interface ArtifactsSwimState {
    void chunks$stopSwimming(Player player);
}
