// Stand-in for Minecraft (Blaze3D): a vertex sink.
package com.mojang.blaze3d.vertex;

import org.joml.Matrix4f;

public interface VertexConsumer {
    VertexConsumer addVertex(Matrix4f pose, float x, float y, float z);
    VertexConsumer setColor(int argb);

    /** Discards every vertex. */
    VertexConsumer NONE = new VertexConsumer() {
        public VertexConsumer addVertex(Matrix4f pose, float x, float y, float z) { return this; }
        public VertexConsumer setColor(int argb) { return this; }
    };
}
