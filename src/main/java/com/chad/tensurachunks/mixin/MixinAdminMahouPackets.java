/*
 * Replaces the handler argument of MahouPackets.registerToServer on entry. The registration then
 * stores whatever MahouSanctuary.guard returns, not the handler the mod passed.
 */
package com.chad.tensurachunks.mixin;

import com.chad.tensurachunks.server.MahouSanctuary;

import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.neoforge.network.handling.IPayloadHandler;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/** Wraps each handler registered through {@code MahouPackets.registerToServer} with {@link MahouSanctuary#guard}. */
@SuppressWarnings("all")
@Pseudo
@Mixin(targets = "stepsword.mahoutsukai.networking.MahouPackets", remap = false)
public abstract class MixinAdminMahouPackets {

    /**
     * With argsOnly and ordinal 0, this targets the first IPayloadHandler parameter. require = 1
     * makes mixin application fail if nothing matches.
     */
    @ModifyVariable(method = "registerToServer", at = @At("HEAD"), argsOnly = true, ordinal = 0, require = 1)
    private static IPayloadHandler<CustomPacketPayload> tc$guard(IPayloadHandler<CustomPacketPayload> handler) {
        return MahouSanctuary.guard(handler);
    }
}
