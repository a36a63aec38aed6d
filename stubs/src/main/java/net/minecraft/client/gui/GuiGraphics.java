// Stand-in for Minecraft: the GUI drawing context; drawing does nothing, the pose stack works.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final PoseStack pose = new PoseStack();

    public PoseStack pose() { return pose; }
    public MultiBufferSource.BufferSource bufferSource() { return Minecraft.getInstance().renderBuffers().bufferSource(); }
    public void flush() {}
    /**
     * No clipping happens here; Minecraft's GuiGraphics pushes this rectangle on a scissor stack,
     * and disableScissor pops it.
     */
    public void enableScissor(int x0, int y0, int x1, int y1) {}
    public void disableScissor() {}
    public void fill(int x0, int y0, int x1, int y1, int color) {}
    public void fillGradient(int x0, int y0, int x1, int y1, int from, int to) {}
    public void renderTooltip(Font font, Component text, int x, int y) {}
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {}
}
