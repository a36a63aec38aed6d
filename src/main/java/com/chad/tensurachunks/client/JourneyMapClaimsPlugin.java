/*
 * Mirrors server claim data onto JourneyMap as chunk-sized polygons, draws boss positions as
 * generated diamond icons, lets the player drag out a rectangle of chunks on the fullscreen map to
 * claim or release, and stitches mapped terrain tiles into one image for ChunksClient. initialize
 * stores this instance and installs its methods as ChunksClient callbacks, so data flows in
 * through receive, bossMarkers and terrain, and tick drives periodic view requests. A mapping
 * event clears all overlays and, when mapping starts, replays the cached claims and boss markers.
 * The epoch and terrainVersion counters let asynchronous terrain callbacks detect that a clear or
 * a newer request has superseded them and discard their image.
 */
package com.chad.tensurachunks.client;

import com.chad.tensurachunks.model.ClaimsAction;
import com.chad.tensurachunks.model.ClaimsSnapshot;
import com.chad.tensurachunks.network.ChunksNetwork;
import com.chad.tensurateams.map.MappedTerrainReader;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import journeymap.api.v2.client.IClientAPI;
import journeymap.api.v2.client.IClientPlugin;
import journeymap.api.v2.client.display.Context;
import journeymap.api.v2.client.display.MarkerOverlay;
import journeymap.api.v2.client.display.Overlay;
import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.api.v2.client.event.FullscreenMapEvent;
import journeymap.api.v2.client.event.MappingEvent;
import journeymap.api.v2.client.fullscreen.ModPopupMenu;
import journeymap.api.v2.client.model.MapImage;
import journeymap.api.v2.client.model.MapPolygon;
import journeymap.api.v2.client.model.ShapeProperties;
import journeymap.api.v2.client.model.TextProperties;
import journeymap.api.v2.client.util.UIState;
import journeymap.api.v2.common.JourneyMapPlugin;
import journeymap.api.v2.common.event.ClientEventRegistry;
import journeymap.api.v2.common.event.FullscreenEventRegistry;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

@JourneyMapPlugin(apiVersion = "2.0.0")
public final class JourneyMapClaimsPlugin implements IClientPlugin {
    /**
     * Serves as the mod id, the overlay namespace and the key for every JourneyMap event
     * subscription.
     */
    private static final String MOD = "tensura_chunks";
    /**
     * Set only in initialize, so the static accessors return null or an empty list until
     * JourneyMap has loaded the plugin.
     */
    private static JourneyMapClaimsPlugin current;
    private IClientAPI api;
    /**
     * True only after a MAPPING_STARTED event; receive, bossMarkers, tick and terrain all do
     * nothing while it is false.
     */
    private boolean mapping;
    private boolean terrainPending;
    private int ticks;
    /**
     * Incremented by clear; a terrain chain that captured an older epoch closes its composite
     * instead of publishing it.
     */
    private long epoch;
    /**
     * Bumped by every accepted terrain request and by clear, so only the newest tile chain may
     * write pixels or publish.
     */
    private long terrainVersion;
    /**
     * Together with pendingTerrainAt, drops a repeat of the same view while it is still loading or
     * within five seconds of being requested.
     */
    private ChunksClient.TerrainView pendingTerrain;
    private long pendingTerrainAt;
    /**
     * Both maps share key() ids of the form dimension:x:z; eviction in receive removes entries
     * from the front of shown's iteration order.
     */
    private final Map<String, PolygonOverlay> overlays = new LinkedHashMap<>();
    private final Map<String, ClaimsSnapshot.ClaimView> shown = new LinkedHashMap<>();
    /**
     * Identity of the snapshot the current boundaries came from; clearBoundaries resets all three
     * so the next snapshot becomes the new identity.
     */
    private long ownRevision = Long.MIN_VALUE;
    private String ownPlayer = "";
    private String ownTeam = "";
    /**
     * The three boss maps share marker ids, and removeBoss drops an id from all of them, closing
     * its image.
     */
    private final Map<String, MarkerOverlay> bosses = new HashMap<>();
    private final Map<String, NativeImage> bossImages = new HashMap<>();
    private final Map<String, Integer> bossColors = new HashMap<>();
    private Window lastWindow;
    /**
     * selectionMode is toggled from the popup menu, selecting is true only while the left button
     * is held, and hasSelection marks that a rectangle exists.
     */
    private boolean selectionMode, selecting, hasSelection;

    private record Window(String dimension, int x, int z, int radius) {}

    /**
     * Selection coordinates are chunk coordinates; the start point is the anchor set by the click
     * and the end follows the cursor.
     */
    private String selectionDimension = "";
    private int selectionStartX, selectionStartZ, selectionEndX, selectionEndZ;
    private PolygonOverlay selectionOverlay;

    @Override
    public String getModId() { return MOD; }

    public static IClientAPI clientAPI() { return current == null ? null : current.api; }

    public static List<String> boundaryTitles() {
        return current == null ? List.of() : current.overlays.values().stream().map(Overlay::getTitle).toList();
    }

    @Override
    @SuppressWarnings("deprecation")
    public void initialize(IClientAPI api) {
        this.api = api;
        current = this;
        ChunksClient.journeyMapReady = true;
        ChunksClient.mapReceiver = this::receive;
        ChunksClient.mapTick = this::tick;
        ChunksClient.terrainRequester = this::terrain;
        ChunksClient.bossReceiver = this::bossMarkers;
        ChunksClient.worldMapOpener = this::openWorldMap;
        // Discards cached mapped terrain and every overlay on both start and stop; the replay is
        // needed because clear has just removed what was shown.
        ClientEventRegistry.MAPPING_EVENT.subscribe(MOD, event -> {
            MappedTerrainReader.clear();
            mapping = event.getStage() == MappingEvent.Stage.MAPPING_STARTED;
            clear();
            if (mapping) {
                ChunksClient.journeyMapReady = true;
                receive(ChunksClient.state);
                bossMarkers(ChunksClient.bossMarkers);
            }
        });
        FullscreenEventRegistry.FULLSCREEN_POPUP_MENU_EVENT.subscribe(MOD, event ->
                territoryMenu(event.getPopupMenu(), event.getFullscreen().getUiState().dimension.location().toString()));
        FullscreenEventRegistry.FULLSCREEN_MAP_CLICK_EVENT.subscribe(MOD, event -> {
            // Only a left click in the PRE stage starts a selection; the shift by 4 converts
            // blocks to chunks, flooring negatives so block -1 maps to chunk -1. Cancelling stops
            // JourneyMap from also handling the click.
            if (!selectionMode || event.getButton() != 0 || event.getStage() != FullscreenMapEvent.Stage.PRE) return;
            selectionDimension = event.getLevel().location().toString();
            selectionStartX = selectionEndX = event.getLocation().getX() >> 4;
            selectionStartZ = selectionEndZ = event.getLocation().getZ() >> 4;
            hasSelection = true;
            selecting = true;
            showSelection();
            event.cancel();
        });
        FullscreenEventRegistry.FULLSCREEN_MAP_DRAG_EVENT.subscribe(MOD, event -> {
            if (!selecting || event.getButton() != 0 || event.getStage() != FullscreenMapEvent.Stage.PRE) return;
            updateSelection(event.getLocation());
            event.cancel();
        });
        // Move events carry no button, so tracking relies on selecting, which the release listener
        // below resets.
        FullscreenEventRegistry.FULLSCREEN_MAP_MOVE_EVENT.subscribe(MOD, event -> {
            if (selecting) updateSelection(event.getLocation());
        });
        // The JourneyMap fullscreen screen is matched by its class name; cancelling the release
        // ends the drag without passing the click on.
        NeoForge.EVENT_BUS.addListener((ScreenEvent.MouseButtonReleased.Pre event) -> {
            if (selecting && event.getButton() == 0 && event.getScreen().getClass().getName()
                    .equals("journeymap.client.ui.fullscreen.Fullscreen")) {
                selecting = false;
                event.setCanceled(true);
            }
        });
        LogUtils.getLogger().info("Tensura Chunks connected to JourneyMap API 2.0.0");
    }

    /**
     * The menu is rebuilt for each popup, so labels reflect the current selectionMode, and
     * selection items appear only when the selection lies in the dimension being viewed.
     */
    private void territoryMenu(ModPopupMenu menu, String dimension) {
        menu.addMenuItem(selectionMode ? "Stop territory selection" : "Select territory by dragging",
                pos -> { selectionMode = !selectionMode; selecting = false; if (!selectionMode) clearSelection(); });
        if (hasSelection && dimension.equals(selectionDimension)) {
            menu.addMenuItem("Claim selection · Personal", pos -> selectedAction("claim", false));
            // Team entries require a loaded state with a non-blank team name.
            if (ChunksClient.state != null && !ChunksClient.state.team().isBlank())
                menu.addMenuItem("Claim selection · Team", pos -> selectedAction("claim", true));
            menu.addMenuItem("Release selection · Personal", pos -> selectedAction("unclaim", false));
            if (ChunksClient.state != null && !ChunksClient.state.team().isBlank())
                menu.addMenuItem("Release selection · Team", pos -> selectedAction("unclaim", true));
            menu.addMenuItem("Clear territory selection", pos -> clearSelection());
        }
        // Opens the atlas centred on the chunk under the clicked block.
        menu.addMenuItem("Territory atlas here", pos -> ChunksClient.openAt(dimension, pos.getX() >> 4, pos.getZ() >> 4));
        menu.addMenuItem("Claim · Personal", pos -> action("claim", dimension, pos, false));
        if (ChunksClient.state != null && !ChunksClient.state.team().isBlank())
            menu.addMenuItem("Claim · Team", pos -> action("claim", dimension, pos, true));
        // These three entries go through existing, which only acts on a claim currently shown and
        // marked manageable.
        menu.addMenuItem("Release owned claim", pos -> existing("unclaim", dimension, pos));
        menu.addMenuItem("Force load owned claim", pos -> existing("load", dimension, pos));
        menu.addMenuItem("Stop loading owned claim", pos -> existing("unload", dimension, pos));
    }

    /**
     * ResourceLocation.parse throws on a malformed id; receive, bossMarkers and terrainTile catch
     * that, but showSelection calls it outside its try block.
     */
    private static ResourceKey<Level> dimension(String id) {
        return ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id));
    }

    private void clearSelection() {
        selecting = false;
        hasSelection = false;
        if (selectionOverlay != null) {
            api.remove(selectionOverlay);
            selectionOverlay = null;
        }
    }

    private void updateSelection(BlockPos pos) {
        // Clamping keeps the end within 15 chunks of the anchor, capping the rectangle at 31 by 31
        // chunks; with the anchor at chunk 0 and the cursor at chunk 40, the end becomes 15.
        selectionEndX = Math.clamp(pos.getX() >> 4, selectionStartX - 15, selectionStartX + 15);
        selectionEndZ = Math.clamp(pos.getZ() >> 4, selectionStartZ - 15, selectionStartZ + 15);
        showSelection();
    }

    /**
     * The overlay is replaced rather than edited; the far edges add one chunk so both end chunks
     * are covered, e.g. start 2 and end -1 give blocks -16 to 48, four chunks wide.
     */
    private void showSelection() {
        if (selectionOverlay != null) api.remove(selectionOverlay);
        int left = Math.min(selectionStartX, selectionEndX) * 16;
        int top = Math.min(selectionStartZ, selectionEndZ) * 16;
        int right = (Math.max(selectionStartX, selectionEndX) + 1) * 16;
        int bottom = (Math.max(selectionStartZ, selectionEndZ) + 1) * 16;
        selectionOverlay = new PolygonOverlay(MOD, dimension(selectionDimension), new ShapeProperties()
                .setStrokeColor(0x68DFFF).setStrokeWidth(2f).setStrokeOpacity(1f).setFillColor(0x68DFFF).setFillOpacity(.28f),
                new MapPolygon(new BlockPos(left, 0, top), new BlockPos(right, 0, top),
                        new BlockPos(right, 0, bottom), new BlockPos(left, 0, bottom)));
        selectionOverlay.setActiveUIs(Context.UI.Fullscreen).setMinZoom(2).setMaxZoom(16384).setDisplayOrder(100)
                .setTitle("Selected territory · " + ((Math.abs(selectionStartX - selectionEndX) + 1)
                        * (Math.abs(selectionStartZ - selectionEndZ) + 1)) + " chunks");
        // A failure to show is logged so the calling event handler still completes and cancels its
        // event.
        try { api.show(selectionOverlay); } catch (Exception error) {
            LogUtils.getLogger().warn("Could not show territory selection", error);
        }
    }

    /**
     * Sends the rectangle normalised to min and max corners, so drag direction does not matter.
     */
    private void selectedAction(String operation, boolean team) {
        if (!hasSelection) return;
        ChunksNetwork.request(new ClaimsAction(operation, selectionDimension,
                Math.min(selectionStartX, selectionEndX), Math.min(selectionStartZ, selectionEndZ),
                Math.max(selectionStartX, selectionEndX), Math.max(selectionStartZ, selectionEndZ),
                team, "", "", "", false));
    }

    private static String key(ClaimsSnapshot.ClaimView claim) { return claim.dimension() + ':' + claim.x() + ':' + claim.z(); }

    /**
     * Resetting the identity fields forces the next snapshot to adopt its own revision, player and
     * team.
     */
    private void clearBoundaries() {
        for (PolygonOverlay overlay : overlays.values()) api.remove(overlay);
        overlays.clear();
        shown.clear();
        ownRevision = Long.MIN_VALUE;
        ownTeam = "";
        ownPlayer = "";
        ChunksClient.journeyMapOverlayCount = 0;
    }

    /**
     * Bumping epoch and terrainVersion invalidates any terrain chain in flight; the key set is
     * copied because removeBoss edits the map while iterating.
     */
    private void clear() {
        clearSelection();
        selectionMode = false;
        epoch++;
        terrainVersion++;
        terrainPending = false;
        pendingTerrain = null;
        lastWindow = null;
        clearBoundaries();
        for (String id : new ArrayList<>(bosses.keySet())) removeBoss(id);
        ChunksClient.bossMarkerCount = 0;
        ChunksClient.journeyMapOverlayCount = 0;
        ChunksClient.releaseTerrain();
    }

    /**
     * Closing the image frees its native memory once the marker is gone.
     */
    private void removeBoss(String id) {
        MarkerOverlay overlay = bosses.remove(id);
        if (overlay != null) api.remove(overlay);
        NativeImage image = bossImages.remove(id);
        if (image != null) image.close();
        bossColors.remove(id);
    }

    /**
     * Treats the incoming list as the complete set: icons are rebuilt only for new ids or a
     * changed colour, every listed marker gets its position, dimension and labels refreshed, and
     * ids not listed are removed.
     */
    private void bossMarkers(List<ChunksClient.BossMarker> incoming) {
        if (!mapping) return;
        try {
            Set<String> seen = new HashSet<>();
            for (ChunksClient.BossMarker boss : incoming) {
                seen.add(boss.id());
                MarkerOverlay overlay = bosses.get(boss.id());
                if (overlay == null || !Objects.equals(bossColors.get(boss.id()), boss.color())) {
                    removeBoss(boss.id());
                    // A 16 by 16 icon with an alpha channel, later drawn at 14 by 14 and centred
                    // on the boss position.
                    NativeImage image = new NativeImage(16, 16, true);
                    // NativeImage pixels are ABGR, so red and blue are swapped
                    int opaque = 0xFF000000 | (boss.color() & 0xFF) << 16 | boss.color() & 0xFF00 | (boss.color() >> 16) & 0xFF;
                    // Pixels within Manhattan distance 6 of the centre form a diamond; distance
                    // 4.5 or more is the coloured rim, e.g. (2,7) at 6.0, while (7,9) at 2.0 takes
                    // the dark interior. The skull band covers rows 4 to 7, with rows 4 and 5
                    // drawn only at columns 4, 7, 8 and 11; value 0 is transparent.
                    for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) {
                        boolean marker = Math.abs(x - 7.5) + Math.abs(y - 7.5) <= 6.0;
                        boolean edge = Math.abs(x - 7.5) + Math.abs(y - 7.5) >= 4.5;
                        boolean skull = y >= 4 && y <= 7 && x >= 4 && x <= 11 && (y >= 6 || x == 4 || x == 7 || x == 8 || x == 11);
                        image.setPixelRGBA(x, y, skull ? 0xFFD7EDFF : marker ? edge ? opaque : 0xE0201120 : 0);
                    }
                    overlay = new MarkerOverlay(MOD, BlockPos.containing(boss.x(), boss.y(), boss.z()),
                            new MapImage(image).centerAnchors().setDisplayWidth(14).setDisplayHeight(14));
                    overlay.setActiveUIs(Context.UI.Minimap, Context.UI.Fullscreen).setMinZoom(2).setMaxZoom(16384)
                            .setDisplayOrder(350).setOverlayGroupName("tensura_bosses")
                            .setTextProperties(new TextProperties().setColor(boss.color()).setScale(.8f).setOffsetY(13)
                                    .setActiveUIs(Context.UI.Minimap, Context.UI.Fullscreen));
                    bosses.put(boss.id(), overlay);
                    bossImages.put(boss.id(), image);
                    bossColors.put(boss.id(), boss.color());
                }
                // Updated on every call, so a marker follows its boss without rebuilding the icon.
                overlay.setPoint(BlockPos.containing(boss.x(), boss.y(), boss.z()));
                overlay.setDimension(dimension(boss.dimension()))
                        .setLabel(boss.name()).setTitle(boss.name() + " · Boss");
                api.show(overlay);
            }
            // Keys are copied because removeBoss mutates bosses during the loop.
            for (String id : new ArrayList<>(bosses.keySet())) if (!seen.contains(id)) removeBoss(id);
            // Counts only markers JourneyMap reports as existing, not every marker created.
            ChunksClient.bossMarkerCount = (int) bosses.values().stream().filter(api::exists).count();
        } catch (Exception error) {
            LogUtils.getLogger().warn("Could not update transient boss markers", error);
        }
    }

    /**
     * Uses JourneyMap's UI manager by reflection; a non-JourneyMap screen is closed first, and any
     * reflective or runtime failure falls back to the territory atlas.
     */
    private void openWorldMap() {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.player == null) return;
        try {
            Class<?> manager = Class.forName("journeymap.client.ui.UIManager");
            Object instance = manager.getField("INSTANCE").get(null);
            if (minecraft.screen != null && !minecraft.screen.getClass().getName().startsWith("journeymap.client.ui."))
                minecraft.setScreen(null);
            manager.getMethod("getOrOpenFullscreenMap").invoke(instance);
        } catch (ReflectiveOperationException | RuntimeException error) {
            LogUtils.getLogger().debug("JourneyMap fullscreen is unavailable; opening the territory atlas", error);
            ChunksClient.open();
        }
    }

    /**
     * Looks up the claim shown at the clicked chunk, so claims outside the last received window
     * cannot be managed from here; the claim's own team flag picks team or personal.
     */
    private void existing(String operation, String dimension, BlockPos pos) {
        ClaimsSnapshot.ClaimView claim = shown.get(dimension + ':' + (pos.getX() >> 4) + ':' + (pos.getZ() >> 4));
        if (claim == null || !claim.manageable()) {
            // The message is stored for the atlas and also shown above the hotbar, since true
            // selects the action-bar display.
            ChunksClient.lastMessage = "Select territory you manage in the atlas.";
            if (Minecraft.getInstance().player != null)
                Minecraft.getInstance().player.displayClientMessage(Component.literal(ChunksClient.lastMessage), true);
            return;
        }
        action(operation, dimension, pos, claim.team());
    }

    /**
     * Sends a one-chunk rectangle whose corners are both the clicked chunk.
     */
    private void action(String operation, String dimension, BlockPos pos, boolean team) {
        int x = pos.getX() >> 4, z = pos.getZ() >> 4;
        ChunksNetwork.request(new ClaimsAction(operation, dimension, x, z, x, z, team, "", "", "", false));
    }

    /**
     * The terrain reader ticks every call, but the counter only advances past the guard, so views
     * are requested on every 40th qualifying tick and not while the atlas screen is open.
     */
    private void tick() {
        MappedTerrainReader.tick();
        Minecraft minecraft = Minecraft.getInstance();
        if (!mapping || minecraft.player == null || minecraft.level == null || minecraft.screen instanceof ChunksScreen) return;
        if (++ticks % 40 != 0) return;
        UIState state = api.getUIState(Context.UI.Fullscreen);
        String dimension = minecraft.level.dimension().location().toString();
        int x = minecraft.player.chunkPosition().x, z = minecraft.player.chunkPosition().z;
        // An open fullscreen map centres the window on the map instead of the player.
        if (state != null && state.active) {
            dimension = state.dimension.location().toString();
            x = state.mapCenter.getX() >> 4;
            z = state.mapCenter.getZ() >> 4;
        }
        int radius = 16;
        if (state != null && state.active && state.blockBounds != null) {
            AABB bounds = state.blockBounds;
            // Half the visible width in chunks plus a two-chunk margin, clamped to 1..64; bounds
            // 1024 blocks wide give 1024 / 32 = 32, plus 2 = 34.
            radius = Math.clamp((int) Math.ceil(Math.max(bounds.getXsize(), bounds.getZsize()) / 32.0) + 2, 1, 64);
        }
        lastWindow = new Window(dimension, x, z, radius);
        ChunksClient.requestView(dimension, x, z, radius);
    }

    /**
     * A null snapshot clears everything, even while not mapping.
     */
    private void receive(ClaimsSnapshot snapshot) {
        if (snapshot == null) { clear(); return; }
        if (!mapping) return;
        try {
            // A new revision, player or team means the previous boundaries no longer apply, so all
            // are dropped before the diff.
            if (ownRevision != snapshot.revision() || !Objects.equals(ownPlayer, snapshot.player()) || !Objects.equals(ownTeam, snapshot.team())) {
                clearBoundaries();
                ownRevision = snapshot.revision();
                ownPlayer = snapshot.player();
                ownTeam = snapshot.team();
            }
            Set<String> incoming = new HashSet<>();
            for (ClaimsSnapshot.ClaimView claim : snapshot.claims()) incoming.add(key(claim));
            // Only shown claims inside the snapshot's square window and missing from it are
            // removed; claims outside the window stay, since the snapshot says nothing about them.
            // The long casts keep the subtraction from overflowing.
            for (var old : new ArrayList<>(shown.entrySet())) {
                ClaimsSnapshot.ClaimView claim = old.getValue();
                if (claim.dimension().equals(snapshot.dimension())
                        && Math.abs((long) claim.x() - snapshot.centerX()) <= snapshot.radius()
                        && Math.abs((long) claim.z() - snapshot.centerZ()) <= snapshot.radius()
                        && !incoming.contains(old.getKey())) {
                    api.remove(overlays.remove(old.getKey()));
                    shown.remove(old.getKey());
                }
            }
            for (ClaimsSnapshot.ClaimView claim : snapshot.claims()) {
                String id = key(claim);
                // A claim equal to the stored view keeps its existing overlay; any change replaces
                // the polygon entirely.
                if (claim.equals(shown.get(id))) continue;
                PolygonOverlay old = overlays.remove(id);
                if (old != null) api.remove(old);
                // Chunk coordinates become block corners, e.g. chunk 3 spans blocks 48 to 64.
                int left = claim.x() * 16, top = claim.z() * 16;
                // Force-loaded claims get a thicker stroke and a stronger fill.
                ShapeProperties shape = new ShapeProperties().setStrokeColor(claim.color()).setStrokeOpacity(.95f)
                        .setStrokeWidth(claim.forced() ? 2f : 1f).setFillColor(claim.color())
                        .setFillOpacity(claim.forced() ? .22f : .12f);
                MapPolygon polygon = new MapPolygon(new BlockPos(left, 0, top), new BlockPos(left + 16, 0, top),
                        new BlockPos(left + 16, 0, top + 16), new BlockPos(left, 0, top + 16));
                PolygonOverlay overlay = new PolygonOverlay(MOD, dimension(claim.dimension()), shape, polygon);
                // Admin takes precedence over team in the title label.
                overlay.setTitle(claim.name() + " · " + AtlasSkin.tr(claim.admin() ? "admin.locked"
                        : claim.team() ? "team" : "personal") + (claim.forced() ? " · " + AtlasSkin.tr("legend.forced") : ""))
                        .setActiveUIs(Context.UI.Minimap, Context.UI.Fullscreen).setMinZoom(2).setMaxZoom(16384)
                        .setDisplayOrder(30);
                api.show(overlay);
                overlays.put(id, overlay);
                shown.put(id, claim);
            }
            // Caps shown boundaries at 4096 by removing entries from the front of shown's
            // iteration order.
            while (shown.size() > 4096) {
                String id = shown.keySet().iterator().next();
                api.remove(overlays.remove(id));
                shown.remove(id);
            }
            // Counts only overlays JourneyMap reports as existing.
            ChunksClient.journeyMapOverlayCount = (int) overlays.values().stream().filter(api::exists).count();
        } catch (Exception error) {
            LogUtils.getLogger().warn("Could not update JourneyMap claim boundaries", error);
        }
    }

    /**
     * Rejects radii outside 1..64 and skips a duplicate view while it loads or within five seconds
     * of its request.
     */
    private void terrain(ChunksClient.TerrainView view) {
        if (!mapping || view.radius() < 1 || view.radius() > 64) return;
        long now = System.currentTimeMillis();
        if (view.equals(pendingTerrain) && (terrainPending || now - pendingTerrainAt < 5_000)) return;
        pendingTerrain = view;
        terrainPending = true;
        pendingTerrainAt = now;
        long version = ++terrainVersion;
        long requestEpoch = epoch;
        ResourceKey<Level> dimension = dimension(view.dimension());
        UIState state = api.getUIState(Context.UI.Minimap);
        // Underground terrain is used only when the minimap shows the same dimension in
        // underground mode with a known chunk Y; otherwise the day map is read.
        boolean underground = state != null && dimension.equals(state.dimension)
                && state.mapType == Context.MapType.Underground && state.chunkY != null;
        // Sixteen pixels per chunk, so radius 16 gives 33 chunks and a 528 by 528 image.
        NativeImage composite = new NativeImage((view.radius() * 2 + 1) * 16, (view.radius() * 2 + 1) * 16, true);
        // Starting fully transparent leaves chunks with no mapped tile empty.
        composite.fillRect(0, 0, composite.getWidth(), composite.getHeight(), 0);
        terrainTile(view, underground ? Context.MapType.Underground : Context.MapType.Day,
                underground ? state.chunkY : null, 0, composite, false, version, requestEpoch);
    }

    // Reads the view in tiles of up to 33x33 chunks, one after another
    private void terrainTile(ChunksClient.TerrainView view, Context.MapType type, Integer y,
                             int index, NativeImage composite, boolean received, long version, long requestEpoch) {
        // A cleared map, newer request, or missing player stops the chain and frees the composite.
        if (!mapping || requestEpoch != epoch || version != terrainVersion || Minecraft.getInstance().player == null) {
            composite.close();
            return;
        }
        int diameter = view.radius() * 2 + 1;
        // Rounds up to whole 33-chunk tiles: radius 64 gives diameter 129 and (129 + 32) / 33 = 4
        // tiles per side, the last 30 chunks wide.
        int columns = (diameter + 32) / 33, rows = (diameter + 32) / 33;
        // After the last tile the image is published only if at least one tile arrived; otherwise
        // it is closed.
        if (index >= columns * rows) {
            terrainPending = false;
            if (received) ChunksClient.publishTerrain(view, composite);
            else composite.close();
            return;
        }
        // Tiles are visited row by row, so index 5 with 4 columns is column 1, row 1.
        int column = index % columns, row = index / columns;
        int tileWidth = Math.min(33, diameter - column * 33), tileHeight = Math.min(33, diameter - row * 33);
        int minX = view.x() - view.radius() + column * 33, minZ = view.z() - view.radius() + row * 33;
        try {
            // The next tile is requested only from this callback, so tiles load one at a time in
            // index order.
            MappedTerrainReader.request(MOD, api, dimension(view.dimension()), type, y, minX, minZ,
                    minX + tileWidth - 1, minZ + tileHeight - 1, tile -> {
                        boolean nextReceived = received;
                        if (tile != null) {
                            // Pixels are copied only while the request is still current; the tile
                            // is closed either way, and a stale chain frees the composite on its
                            // next step.
                            if (requestEpoch == epoch && version == terrainVersion) {
                                for (int y2 = 0; y2 < tile.getHeight(); y2++)
                                    for (int x2 = 0; x2 < tile.getWidth(); x2++)
                                        composite.setPixelRGBA(column * 33 * 16 + x2, row * 33 * 16 + y2, tile.getPixelRGBA(x2, y2));
                            }
                            tile.close();
                            nextReceived = true;
                        }
                        terrainTile(view, type, y, index + 1, composite, nextReceived, version, requestEpoch);
                    });
        } catch (RuntimeException error) {
            composite.close();
            if (requestEpoch == epoch && version == terrainVersion) terrainPending = false;
            LogUtils.getLogger().debug("Mapped terrain is unavailable", error);
        }
    }
}
