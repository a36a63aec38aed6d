// Stand-in for Minecraft: vertex buffers by render type; every buffer discards its vertices.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;

public interface MultiBufferSource {
    VertexConsumer getBuffer(RenderType type);

    class BufferSource implements MultiBufferSource {
        @Override
        public VertexConsumer getBuffer(RenderType type) { return VertexConsumer.NONE; }

        public void endBatch() {}
    }
}
