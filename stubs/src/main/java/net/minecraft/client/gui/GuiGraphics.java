// Stand-in for Minecraft: the GUI drawing context; drawing does nothing, the pose stack and scissor depth work.
package net.minecraft.client.gui;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public class GuiGraphics {
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource buffers;
    private int scissors;

    public GuiGraphics() { this(Minecraft.getInstance()); }

    public GuiGraphics(Minecraft minecraft) {
        this.minecraft = minecraft;
        buffers = minecraft.renderBuffers().bufferSource();
    }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }
    public PoseStack pose() { return pose; }
    public MultiBufferSource.BufferSource bufferSource() { return buffers; }
    public void flush() { buffers.endBatch(); }
    /** Open scissor rectangles; 0 when every enable was matched by a disable. */
    public int scissorDepth() { return scissors; }

    public void enableScissor(int x0, int y0, int x1, int y1) { scissors++; }

    public void disableScissor() {
        if (scissors == 0) throw new IllegalStateException("Scissor stack underflow");
        scissors--;
    }

    public void fill(int x0, int y0, int x1, int y1, int color) {}
    public void fillGradient(int x0, int y0, int x1, int y1, int from, int to) {}
    public void renderTooltip(Font font, Component text, int x, int y) {}
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v,
                     int uWidth, int vHeight, int textureWidth, int textureHeight) {}
}
