/*
 * Client-side hub for the claims feature: it registers a key that opens the claims screen,
 * installs network callbacks that store the latest claims snapshot and sanctuary lock state, and
 * every 40 ticks asks the server for a 16-chunk view around the player once the dimension or chunk
 * has changed. Replaceable static hooks let other client code receive snapshots and boss markers,
 * run per-tick work and open a world map. By default they do nothing, or open the claims screen.
 * Logging out resets all session state. Boss markers arrive as JSON, are validated, and are then
 * published on the client thread, while terrain images become one dynamic texture.
 */
package com.chad.tensurachunks.client;

import com.chad.tensurachunks.model.ClaimsAction;
import com.chad.tensurachunks.model.ClaimsSnapshot;
import com.chad.tensurachunks.network.ChunksNetwork;
import com.chad.tensurachunks.server.ArtifactsSanctuary;
import com.mojang.blaze3d.platform.InputConstants;
import com.mojang.blaze3d.platform.NativeImage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.lwjgl.glfw.GLFW;

public final class ChunksClient {
    private static final KeyMapping OPEN = new KeyMapping(
            "key.tensura_chunks.open",
            InputConstants.Type.KEYSYM,
            GLFW.GLFW_KEY_BACKSLASH,
            "key.categories.tensura_chunks");
    /**
     * Null until the first snapshot arrives and again after logout; while it is null, every 40th
     * tick sends a view request.
     */
    public static ClaimsSnapshot state;
    public static long receivedSnapshots;
    /**
     * The server's lock state is unknown until the first sanctuary packet, and the client treats
     * that unknown state as blocked.
     */
    public static boolean sanctuaryReady;
    public static boolean sanctuaryBlocked;
    /**
     * Only non-blank snapshot messages replace this, so an empty message keeps the previous text
     * visible.
     */
    public static String lastMessage = "";

    public static boolean journeyMapReady;
    public static int journeyMapOverlayCount;
    public record BossMarker(String id, String dimension, double x, double y, double z, String name, int color) {}
    public static List<BossMarker> bossMarkers = List.of();
    public static int bossMarkerCount;
    public static Consumer<List<BossMarker>> bossReceiver = markers -> {};
    public static Runnable worldMapOpener = ChunksClient::open;
    public static Consumer<ClaimsSnapshot> mapReceiver = snapshot -> {};
    public static Consumer<TerrainView> terrainRequester = view -> {};
    public static Runnable mapTick = () -> {};
    public static Terrain terrain;
    public record TerrainView(String dimension, int x, int z, int radius) {}
    public record Terrain(ResourceLocation texture, TerrainView view, int width, int height) {}
    private static int ticks;
    /**
     * Integer.MIN_VALUE never equals a real chunk coordinate, so the first tick check after
     * startup or logout always sees a change.
     */
    private static int centerX = Integer.MIN_VALUE;
    private static int centerZ = Integer.MIN_VALUE;
    /**
     * Bumped by clearBossMarkers; queued marker updates compare against it and drop themselves if
     * it moved.
     */
    private static long bossEpoch;
    private static String dimension = "";
    private ChunksClient() {
    }

    public static void init(IEventBus bus) {
        // Applies only to the local player, who stays blocked until the server reports, and
        // afterwards whenever it reports a lock.
        ArtifactsSanctuary.clientBlocked = player -> player == Minecraft.getInstance().player
                && (!sanctuaryReady || sanctuaryBlocked);
        ChunksNetwork.sanctuaryReceiver = locked -> {
            sanctuaryReady = true;
            sanctuaryBlocked = locked;
            // A lock suspends the player at once instead of waiting for the next check.
            if (locked && Minecraft.getInstance().player != null) ArtifactsSanctuary.suspend(Minecraft.getInstance().player);
        };
        ChunksNetwork.receiver = current -> {
            state = current;
            receivedSnapshots++;
            if (!current.message().isBlank()) lastMessage = current.message();
            mapReceiver.accept(current);
        };
        ChunksNetwork.opener = ChunksClient::show;
        bus.addListener((RegisterKeyMappingsEvent event) -> event.register(OPEN));
        NeoForge.EVENT_BUS.addListener((ClientTickEvent.Post event) -> {
            var minecraft = Minecraft.getInstance();
            if (minecraft.player == null || minecraft.level == null) return;
            while (OPEN.consumeClick()) open();
            mapTick.run();
            // Passes on ticks 40, 80, 120 and so on; mapTick has already run by then, so it still
            // runs while the claims screen is open.
            if (++ticks % 40 != 0 || journeyMapReady || minecraft.screen instanceof ChunksScreen) return;
            var center = minecraft.player.chunkPosition();
            var current = minecraft.level.dimension().location().toString();
            if (state == null || journeyMapReady || !current.equals(dimension) || center.x != centerX || center.z != centerZ) {
                dimension = current;
                centerX = center.x;
                centerZ = center.z;
                // Sends the fixed radius of 16 chunks and records the centre, so standing still
                // sends no repeat requests.
                ChunksNetwork.request(ClaimsAction.view(current, center.x, center.z, 16));
            }
        });
        NeoForge.EVENT_BUS.addListener((ClientPlayerNetworkEvent.LoggingOut event) -> {
            sanctuaryReady = false;
            sanctuaryBlocked = false;
            state = null;
            lastMessage = "";
            dimension = "";
            centerX = Integer.MIN_VALUE;
            centerZ = Integer.MIN_VALUE;
            releaseTerrain();
            AtlasPreview.reset();
            clearBossMarkers();
            // Passing null tells the map hook that the snapshot is gone.
            mapReceiver.accept(null);
        });
        NeoForge.EVENT_BUS.addListener(BossMarkerRenderer::renderWorld);
    }

    /**
     * Needs only a player, so a server-triggered open can work even when the level check in open
     * would fail.
     */
    private static void show() { if (Minecraft.getInstance().player != null) Minecraft.getInstance().setScreen(new ChunksScreen()); }
    public static void open() { if (Minecraft.getInstance().player != null && Minecraft.getInstance().level != null) show(); }
    public static void openAt(String dimension, int centerX, int centerZ) { if (Minecraft.getInstance().player != null) Minecraft.getInstance().setScreen(new ChunksScreen(dimension, centerX, centerZ)); }
    public static void openWorldMap() { if (Minecraft.getInstance().player != null) worldMapOpener.run(); }
    public static void renderAtlasPreview(GuiGraphics graphics, int x, int y, int width, int height, int mouseX, int mouseY) { AtlasPreview.render(graphics, x, y, width, height, mouseX, mouseY); }

    /**
     * Validates on the calling thread and rejects the whole packet if any single marker is bad.
     * Limits are 32,768 characters, 128 markers, unique non-blank ids of up to 80 characters,
     * names without control or section-sign characters, a parsable dimension, finite coordinates
     * within 30,000,000 horizontally and y within ±2048.
     */
    public static void setBossMarkers(String data) {
        if (data == null || data.length() > 32_768) throw new IllegalArgumentException("Boss marker packet is too large");
        var decoded = ChunksNetwork.JSON.fromJson(data, BossMarker[].class);
        if (decoded == null || decoded.length > 128) throw new IllegalArgumentException("Too many boss markers");
        var ids = new HashSet<String>();
        var result = new ArrayList<BossMarker>(decoded.length);
        for (var marker : decoded) {
            if (marker == null || marker.id() == null || marker.id().isBlank() || marker.id().length() > 80
                    || !ids.add(marker.id()) || marker.name() == null || marker.name().isBlank()
                    || marker.name().length() > 80 || marker.dimension() == null || marker.dimension().length() > 100
                    || ResourceLocation.tryParse(marker.dimension()) == null
                    || marker.name().codePoints().anyMatch(codePoint -> Character.isISOControl(codePoint) || codePoint == 0xa7)
                    || !Double.isFinite(marker.x()) || !Double.isFinite(marker.y()) || !Double.isFinite(marker.z())
                    || Math.abs(marker.x()) > 30_000_000 || Math.abs(marker.z()) > 30_000_000
                    || marker.y() < -2048 || marker.y() > 2048) throw new IllegalArgumentException("Invalid boss marker");
            // The colour is masked to 24 bits, so 0xFF112233 becomes 0x112233.
            result.add(new BossMarker(marker.id(), marker.dimension(), marker.x(), marker.y(), marker.z(),
                    marker.name(), marker.color() & 0xFFFFFF));
        }
        var immutable = List.copyOf(result);
        // The epoch is captured now, so a clear that runs before the queued task cancels this
        // update.
        var epoch = bossEpoch;
        // Skip markers that arrive after they were cleared in the meantime.
        Minecraft.getInstance().execute(() -> {
            // Markers are also dropped if the player is gone by the time the task runs.
            if (epoch != bossEpoch || Minecraft.getInstance().player == null) return;
            bossMarkers = immutable;
            bossReceiver.accept(immutable);
        });
    }

    /**
     * Runs on logout as well, and the increment makes any queued setBossMarkers task discard its
     * markers.
     */
    public static void clearBossMarkers() {
        bossEpoch++;
        bossMarkers = List.of();
        bossReceiver.accept(bossMarkers);
        bossMarkerCount = 0;
    }

    public static void requestView(String dimension, int centerX, int centerZ, int radius) {
        // The radius is bounded before sending, so 0 becomes 1 and 100 becomes 64.
        ChunksNetwork.request(ClaimsAction.view(dimension, centerX, centerZ, Math.clamp(radius, 1, 64)));
    }

    /**
     * Rewrites the image in place, passing each pixel through AtlasPresentation.night. Because
     * every texture uses the same registration name, the previous one is released first, so only
     * one terrain texture exists at a time.
     */
    public static void publishTerrain(TerrainView view, NativeImage image) {
        for (var y = 0; y < image.getHeight(); y++) for (var x = 0; x < image.getWidth(); x++) image.setPixelRGBA(x, y, AtlasPresentation.night(image.getPixelRGBA(x, y)));
        releaseTerrain();
        var texture = Minecraft.getInstance().getTextureManager().register("tensura_claim_terrain", new DynamicTexture(image));
        terrain = new Terrain(texture, view, image.getWidth(), image.getHeight());
    }

    public static void releaseTerrain() {
        // Having no terrain is a no-op, so logout can call this unconditionally.
        if (terrain == null) return;
        // release frees only the GPU copy; closing the texture frees its image too.
        Minecraft.getInstance().getTextureManager().getTexture(terrain.texture()).close();
        Minecraft.getInstance().getTextureManager().release(terrain.texture());
        terrain = null;
    }
}
