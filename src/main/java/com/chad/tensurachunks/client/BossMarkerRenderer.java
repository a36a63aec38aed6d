/*
 * Handles the level render event at the AFTER_ENTITIES stage. It draws a camera-facing label for
 * each boss marker in the current dimension, showing its name and rounded distance. Far labels are
 * pulled to 48 blocks along the same ray so they stay readable. The shared buffer is flushed once,
 * and only when at least one label was drawn.
 */
package com.chad.tensurachunks.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;

/** Draws boss labels in the world, visible through terrain. */
public final class BossMarkerRenderer {
  private BossMarkerRenderer() {}

  public static void renderWorld(RenderLevelStageEvent event) {
    // The event fires once per stage; every other stage is ignored.
    if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
    var minecraft = Minecraft.getInstance();
    // Labels are hidden along with the GUI.
    if (minecraft.player == null || minecraft.level == null || minecraft.options.hideGui) return;
    var camera = event.getCamera();
    var buffers = minecraft.renderBuffers().bufferSource();
    var pose = event.getPoseStack();
    boolean rendered = false;
    for (var boss : ChunksClient.bossMarkers) {
      if (!boss.dimension().equals(minecraft.level.dimension().location().toString())) continue;
      // The position is taken relative to the camera because the pose stack is camera-relative;
      // the label sits 2 blocks above the marker.
      var relative = new Vec3(boss.x(), boss.y() + 2.0, boss.z()).subtract(camera.getPosition());
      double distance = relative.length();
      // A point almost at the camera is skipped, which also keeps the later division safe.
      if (distance < 0.01) continue;
      // A boss 96 blocks away is drawn 48 blocks out along the same ray, yet the text still reads
      // 96m.
      var target = distance > 48.0 ? relative.scale(48.0 / distance) : relative;
      pose.pushPose();
      pose.translate(target.x, target.y, target.z);
      pose.mulPose(camera.rotation());
      // The font's y runs down the screen, so y is negated to stand the text upright.
      pose.scale(0.025f, -0.025f, 0.025f);
      var text = Component.literal("◆ " + boss.name() + " · " + Math.round(distance) + "m");
      // The text is centered horizontally, drawn see-through so terrain does not hide it, and
      // fully lit.
      minecraft.font.drawInBatch(text, -minecraft.font.width(text) / 2f, 0, 0xFF000000 | boss.color(), false,
        pose.last().pose(), buffers, Font.DisplayMode.SEE_THROUGH, 0x80201820, LightTexture.FULL_BRIGHT);
      pose.popPose();
      rendered = true;
    }
    if (rendered) buffers.endBatch();
  }
}
