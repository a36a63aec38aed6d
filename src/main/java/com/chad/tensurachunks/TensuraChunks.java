/*
 * Mod entry point. The constructor sets up claim services, protection, networking and commands on
 * the mod event bus, in that order. On the client distribution it then loads the client
 * initializer by class name through reflection, so this class has no direct reference to client
 * code. A failure there stops loading with an IllegalStateException.
 */
package com.chad.tensurachunks;

import com.chad.tensurachunks.network.ChunksNetwork;
import com.chad.tensurachunks.server.ClaimsProtection;
import com.chad.tensurachunks.server.ClaimsService;
import com.mojang.logging.LogUtils;

import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;

import org.slf4j.Logger;

@Mod(TensuraChunks.MOD_ID)
public final class TensuraChunks {
    public static final String MOD_ID = "tensura_chunks";
    public static final Logger LOG = LogUtils.getLogger();

    /**
     * Builds a ResourceLocation in this mod's namespace.
     */
    public static ResourceLocation id(String path) {
        return ResourceLocation.fromNamespaceAndPath(MOD_ID, path);
    }

    public TensuraChunks(IEventBus bus, Dist dist) {
        ClaimsService.init(bus);
        ClaimsProtection.init();
        ChunksNetwork.init(bus);
        ChunkCommands.init();
        if (dist.isClient()) {
            try {
                Class.forName("com.chad.tensurachunks.client.ChunksClient")
                        .getMethod("init", IEventBus.class).invoke(null, bus);
            } catch (ReflectiveOperationException exception) {
                throw new IllegalStateException("Cannot initialize Chunks client", exception);
            }
        }
    }
}
