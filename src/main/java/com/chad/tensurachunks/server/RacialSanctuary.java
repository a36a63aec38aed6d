/*
 * Removes flight from non-creative, non-spectator server players whenever ClaimsProtection.adminAt
 * reports true for their position. Listening at HIGHEST priority on the pre-tick event and LOWEST
 * on the post-tick event brackets the other tick listeners, so flight granted during a tick is
 * stripped again at its end. Each call to init registers both listeners once more.
 */
package com.chad.tensurachunks.server;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public final class RacialSanctuary {
    private RacialSanctuary() {
    }

    public static void init() {
        NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST, (PlayerTickEvent.Pre pre) -> enforce(pre.getEntity()));
        NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST, (PlayerTickEvent.Post post) -> enforce(post.getEntity()));
    }

    public static void enforce(Player player) {
        if (!(player instanceof ServerPlayer)) {
            return;
        }
        if (player.isCreative() || player.isSpectator()) {
            return;
        }
        if (!ClaimsProtection.adminAt(player.level(), player.blockPosition())) {
            return;
        }
        // Players with neither flag set return early, so abilities are not resent every tick.
        if (!player.getAbilities().mayfly && !player.getAbilities().flying) {
            return;
        }
        player.getAbilities().mayfly = false;
        player.getAbilities().flying = false;
        // For a server player this sends the changed abilities to the client, so its flight state
        // matches the server.
        player.onUpdateAbilities();
    }
}
