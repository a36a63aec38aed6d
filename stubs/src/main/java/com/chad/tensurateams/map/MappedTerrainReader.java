// Stand-in for the tensurateams mod: reads mapped terrain of a chunk span through the JourneyMap API.
package com.chad.tensurateams.map;

import java.util.ArrayDeque;
import java.util.Queue;
import java.util.function.Consumer;

import com.mojang.blaze3d.platform.NativeImage;
import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.display.Context;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public final class MappedTerrainReader {
    private record Request(IClientAPI api, ResourceKey<Level> dimension, Context.MapType type, Integer y,
                           int minX, int minZ, int maxX, int maxZ, Consumer<NativeImage> callback) {}

    private static final Queue<Request> pending = new ArrayDeque<>();

    private MappedTerrainReader() {}

    /** Queues a read of chunks minX..maxX, minZ..maxZ (inclusive); tick() answers with a 16-pixel-per-chunk image or null. */
    public static void request(String modId, IClientAPI api, ResourceKey<Level> dimension, Context.MapType type,
                               Integer y, int minX, int minZ, int maxX, int maxZ, Consumer<NativeImage> callback) {
        pending.add(new Request(api, dimension, type, y, minX, minZ, maxX, maxZ, callback));
    }

    /** Answers the requests queued before this tick; requests made by callbacks wait for the next tick. */
    public static void tick() {
        Request request;
        for (int due = pending.size(); due > 0 && (request = pending.poll()) != null; due--) request.callback().accept(read(request));
    }

    public static void clear() { pending.clear(); }

    private static NativeImage read(Request r) {
        NativeImage image = null;
        for (int cz = r.minZ(); cz <= r.maxZ(); cz++) for (int cx = r.minX(); cx <= r.maxX(); cx++) {
            int[] pixels = r.api().getMappedChunk(r.dimension(), r.type(), r.y(), cx, cz);
            if (pixels == null) continue;
            if (image == null) image = new NativeImage((r.maxX() - r.minX() + 1) * 16, (r.maxZ() - r.minZ() + 1) * 16, true);
            int left = (cx - r.minX()) * 16, top = (cz - r.minZ()) * 16;
            for (int i = 0; i < 256; i++) image.setPixelRGBA(left + (i & 15), top + (i >> 4), pixels[i]);
        }
        return image;
    }
}
