package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.AbilityScope;
import com.chad.tensurachunks.server.MagicItemProtection;
import com.llamalad7.mixinextras.injector.wrapmethod.WrapMethod;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;

import dev.architectury.networking.NetworkManager;

import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;

/** Guards the server-side handlers of three Mysticism request packets. */
@Pseudo
@Mixin(targets = {
    "io.github.Memoires.mysticism.network.c2s.RequestChangeEnchantmentLevelPacket",
    "io.github.Memoires.mysticism.network.c2s.RequestButcheringEffects",
    "io.github.Memoires.mysticism.network.c2s.RequestRuptureOnTarget"
}, remap = false)
public abstract class MixinAdminMysticism {

    /** Drops the request when {@link MagicItemProtection#mysticismBlocked} refuses it for the sending
     *  player; otherwise handles it inside that player's {@link AbilityScope}. */
    @WrapMethod(remap = false,
                method = "lambda$handle$0")
    private void chunks$serverAbility(NetworkManager.PacketContext context, Operation<Void> original) {
        // The check runs before the scope is entered. A dropped request needs no exit.
        Player player = context.getPlayer();
        // The packet instance is passed along so the check can tell which of the three requests is
        // being handled.
        if (MagicItemProtection.mysticismBlocked(this, player)) return;

        AbilityScope.enter(player);
        try {
            // The same method name is wrapped in all three packet classes, so each must keep a
            // matching method with this signature.
            original.call(context);
        } finally {
            AbilityScope.exit();
        }
    }
}
