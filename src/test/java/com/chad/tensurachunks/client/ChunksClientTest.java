package com.chad.tensurachunks.client;

import static org.junit.jupiter.api.Assertions.*;

import com.chad.tensurachunks.Servers;
import com.chad.tensurachunks.network.ChunksNetwork;
import com.chad.tensurachunks.server.ArtifactsSanctuary;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import java.util.stream.Collectors;
import java.util.stream.IntStream;
import net.minecraft.client.Camera;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.joml.Quaternionf;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Host;

class ChunksClientTest {
    static final String BOSS = "{\"id\":\"%s\",\"dimension\":\"%s\",\"x\":%s,\"y\":%s,\"z\":0,\"name\":\"%s\",\"color\":-15654349}";
    final Minecraft mc = Minecraft.getInstance();
    Host host;
    ServerPlayer alice;

    @BeforeEach
    void start() throws Exception {
        host = Servers.startClient();
        alice = host.player("Alice");
        host.tick(1);
    }

    static String boss(String id, String dimension, String x, String y, String name) {
        return BOSS.formatted(id, dimension, x, y, name);
    }

    @Test
    void theOpenPayloadAndTheKeyOpenTheAtlas() {
        host.run("Alice", "/tchunks");
        host.tick(1);
        assertInstanceOf(ChunksScreen.class, mc.screen);
        mc.setScreen(null);
        KeyMapping.press(GLFW.GLFW_KEY_BACKSLASH);
        host.tick(1);
        assertInstanceOf(ChunksScreen.class, mc.screen);
    }

    @Test
    void theClientPollsItsViewEvery40TicksWhenThePlayerMovesButNotWhileJourneyMapIsReady() {
        host.move("Alice", 160, 160, null);
        int waited = 0;
        while (waited < 41 && ChunksClient.state.centerX() != 10) {host.tick(1); waited++;}
        assertTrue(waited <= 40);
        assertEquals(16, ChunksClient.state.radius());
        host.move("Alice", 320, -160, null);
        host.tick(39);
        assertEquals(10, ChunksClient.state.centerX());
        host.tick(1);
        assertEquals(20, ChunksClient.state.centerX());
        assertEquals(-10, ChunksClient.state.centerZ());
        ChunksClient.journeyMapReady = true;
        try {
            host.move("Alice", 480, 0, null);
            host.tick(80);
            assertEquals(20, ChunksClient.state.centerX());
        } finally {
            ChunksClient.journeyMapReady = false;
        }
    }

    @Test
    void theScreenThePreviewAndTheBossMarkersRenderOverARealSnapshot() {
        host.run("Alice", "/tchunks claim");
        host.run("Alice", "/tchunks");
        var image = new NativeImage(33, 33, true);
        ChunksClient.publishTerrain(new ChunksClient.TerrainView("minecraft:overworld", 0, 0, 16), image);
        ChunksClient.setBossMarkers("[" + boss("b", "minecraft:overworld", "100", "70", "Golem") + "]");
        host.tick(1);
        assertFalse(ChunksClient.state.claims().isEmpty());
        mc.screen.render(new GuiGraphics(), 160, 120, 0);
        ChunksClient.renderAtlasPreview(new GuiGraphics(), 0, 0, 120, 90, 60, 45);
        host.tick(1);
        assertEquals(8, ChunksClient.state.radius(), "the preview asks for its own view");
        NeoForge.EVENT_BUS.post(new RenderLevelStageEvent(RenderLevelStageEvent.Stage.AFTER_ENTITIES,
                new Camera(new Vec3(0, 64, 0), new Quaternionf()), new PoseStack()));
    }

    @Test
    void bossMarkersTerrainLogoutAndTheSanctuaryPayload() {
        ChunksClient.setBossMarkers("[" + boss("a", "minecraft:overworld", "1", "70", "Veldora") + "]");
        host.tick(1);
        assertEquals(1, ChunksClient.bossMarkers.size());
        assertEquals(0x112233, ChunksClient.bossMarkers.get(0).color());
        String good = boss("b", "minecraft:overworld", "1", "70", "Golem");
        for (String bad : new String[] {null, "null", IntStream.range(0, 129).mapToObj(i -> boss("m" + i, "minecraft:overworld", "1", "70", "G"))
                .collect(Collectors.joining(",", "[", "]")), "x".repeat(32_769),
                "[null]", "[" + boss(" ", "minecraft:overworld", "1", "70", "G") + "]",
                "[" + boss("i".repeat(81), "minecraft:overworld", "1", "70", "G") + "]", "[" + good + "," + good + "]",
                "[" + boss("b", "minecraft:overworld", "1", "70", " ") + "]",
                "[" + boss("b", "minecraft:overworld", "1", "70", "n".repeat(81)) + "]",
                "[" + boss("b", "Not An Id", "1", "70", "G") + "]",
                "[" + boss("b", "minecraft:overworld", "1", "70", "G\\u0007") + "]",
                "[" + boss("b", "minecraft:overworld", "1", "70", "\u00a7cG") + "]",
                "[" + boss("b", "minecraft:overworld", "NaN", "70", "G") + "]",
                "[" + boss("b", "minecraft:overworld", "30000001", "70", "G") + "]",
                "[" + boss("b", "minecraft:overworld", "1", "2049", "G") + "]"})
            assertThrows(IllegalArgumentException.class, () -> ChunksClient.setBossMarkers(bad), bad);
        ChunksClient.setBossMarkers("[" + good + "]");
        ChunksClient.clearBossMarkers();
        host.tick(1);
        assertTrue(ChunksClient.bossMarkers.isEmpty());

        var first = new NativeImage(5, 5, true);
        var second = new NativeImage(5, 5, true);
        ChunksClient.publishTerrain(new ChunksClient.TerrainView("minecraft:overworld", 0, 0, 2), first);
        ChunksClient.publishTerrain(new ChunksClient.TerrainView("minecraft:overworld", 1, 0, 2), second);
        assertTrue(first.isClosed(), "the replaced terrain's image is freed");
        assertEquals(1, ChunksClient.terrain.view().x());
        ChunksClient.releaseTerrain();
        assertTrue(second.isClosed());

        assertTrue(ArtifactsSanctuary.blocked(mc.player), "blocked until the first status arrives");
        ChunksNetwork.sendSanctuary(alice, false);
        host.tick(1);
        assertFalse(ArtifactsSanctuary.blocked(mc.player));
        ChunksNetwork.sendSanctuary(alice, true);
        host.tick(1);
        assertTrue(ArtifactsSanctuary.blocked(mc.player));

        var third = new NativeImage(5, 5, true);
        ChunksClient.publishTerrain(new ChunksClient.TerrainView("minecraft:overworld", 0, 0, 2), third);
        ChunksClient.setBossMarkers("[" + good + "]");
        host.tick(1);
        assertNotNull(ChunksClient.state);
        host.leave("Alice");
        assertNull(ChunksClient.state);
        assertNull(ChunksClient.terrain);
        assertTrue(ChunksClient.bossMarkers.isEmpty());
        assertTrue(third.isClosed());
        assertFalse(ChunksClient.sanctuaryReady);
    }
}
