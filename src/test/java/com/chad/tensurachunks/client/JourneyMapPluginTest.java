package com.chad.tensurachunks.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.chad.tensurachunks.Servers;
import com.chad.tensurachunks.model.ClaimsAction;
import com.chad.tensurachunks.network.ChunksNetwork;
import com.chad.tensurachunks.server.ClaimsService;
import java.util.List;
import journeymap.api.v2.client.StandInClientAPI;
import journeymap.api.v2.client.display.Context;
import journeymap.api.v2.client.display.MarkerOverlay;
import journeymap.api.v2.client.display.PolygonOverlay;
import journeymap.api.v2.client.event.FullscreenMapEvent;
import journeymap.api.v2.client.event.MappingEvent;
import journeymap.api.v2.client.event.PopupMenuEvent;
import journeymap.api.v2.client.fullscreen.ModPopupMenu;
import journeymap.api.v2.client.util.UIState;
import journeymap.api.v2.common.event.ClientEventRegistry;
import journeymap.api.v2.common.event.FullscreenEventRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import standin.Host;

/** The JourneyMap plugin as the host's client mode loads it: initialized by the map, fed by the mod's payloads. */
class JourneyMapPluginTest {
    static final ResourceKey<Level> OVERWORLD = dimension("minecraft:overworld"), NETHER = dimension("minecraft:the_nether");
    Host host;
    ServerPlayer alice;
    StandInClientAPI api;

    static {
        // The static block runs when the class loads, so the mod is listed before any @BeforeEach
        // start.
        ModList.get().add("journeymap"); // installed, so the host's client start loads the plugin
    }

    static ResourceKey<Level> dimension(String id) { return ResourceKey.create(Registries.DIMENSION, ResourceLocation.parse(id)); }

    @BeforeEach
    void start() throws Exception {
        host = Servers.startClient();
        alice = host.player("Alice");
        api = (StandInClientAPI) JourneyMapClaimsPlugin.clientAPI();
        // Both UI states are reset to null so a fullscreen or minimap state set by an earlier test
        // does not steer this test's map-tick requests or terrain reads.
        api.setUIState(Context.UI.Fullscreen, null);
        api.setUIState(Context.UI.Minimap, null);
        // Mapping must be running for boundaries to be shown; the first test shows that overlays
        // are dropped while it is stopped.
        mapping(MappingEvent.Stage.MAPPING_STARTED);
    }

    static void mapping(MappingEvent.Stage stage) { ClientEventRegistry.MAPPING_EVENT.post(new MappingEvent(stage)); }

    /** Each claim boundary shown: title, fill colour and north-west corner. */
    List<String> boundaries() {
        // Sorting makes the comparison independent of overlay order. The hex fill has no leading
        // zeros, and the first outer point is the chunk's north-west corner in block coordinates,
        // so chunk 1,0 gives 16,0.
        return api.shown().stream().filter(PolygonOverlay.class::isInstance).map(PolygonOverlay.class::cast)
                .map(o -> o.getTitle() + " " + Integer.toHexString(o.getShapeProperties().getFillColor()) + " "
                        + o.getOuterArea().getPoints().get(0).getX() + "," + o.getOuterArea().getPoints().get(0).getZ())
                .sorted().toList();
    }

    /** Sends a request as the local player; the snapshot it brings back reaches the client on the next tick. */
    void request(String action, int x, int z, int endX, int endZ, boolean team, String target) {
        // Coordinates are chunk coordinates with an inclusive end, so 0,0 to 1,0 covers two
        // chunks, and the dimension is always the overworld.
        ChunksNetwork.request(new ClaimsAction(action, "minecraft:overworld", x, z, endX, endZ, team, "", "", target, false));
        host.tick(1);
    }

    @Test
    void claimsShowAsBoundariesInTheOwnersColourUntilReleasedOrMappingStops() {
        // Bob at block 56,56 stands in chunk 3,3, whose north-west corner 48,48 appears in the
        // expected list; his command claim gives a second owner with its own colour.
        host.move("Bob", 56, 56, null);
        host.run("Bob", "/tchunks claim");
        host.tick(1);
        // The colour is set before claiming so Alice's boundaries are red from the start.
        request("color", 0, 0, 0, 0, false, "#FF0000");
        request("claim", 0, 0, 1, 0, false, "");
        assertEquals(List.of("Alice · Personal ff0000 0,0", "Alice · Personal ff0000 16,0", "Bob · Personal 49bcff 48,48"), boundaries());
        // The client's overlay counter agrees with the overlays the API shows.
        assertEquals(3, ChunksClient.journeyMapOverlayCount);

        // Releasing chunk 1,0 removes only its boundary at 16,0.
        request("unclaim", 1, 0, 1, 0, false, "");
        assertEquals(List.of("Alice · Personal ff0000 0,0", "Bob · Personal 49bcff 48,48"), boundaries());

        // Stopping mapping removes every boundary, and a claim made while stopped is not drawn;
        // restarting redraws all current claims, so the reclaimed chunk 1,0 returns with the other
        // two.
        mapping(MappingEvent.Stage.MAPPING_STOPPED);
        assertEquals(List.of(), boundaries());
        request("claim", 1, 0, 1, 0, false, "");
        assertEquals(List.of(), boundaries());
        mapping(MappingEvent.Stage.MAPPING_STARTED);
        assertEquals(3, boundaries().size());
    }

    @Test
    void bossMarkersAppearAndGo() {
        // The marker sits at the floored position: x 10.5 gives 10 and z -3.2 gives -4. The colour
        // 16711680 is 0xFF0000, and the icon is drawn in it.
        ChunksClient.setBossMarkers("[{\"id\":\"storm\",\"dimension\":\"minecraft:the_nether\",\"x\":10.5,\"y\":70,\"z\":-3.2,"
                + "\"name\":\"Storm Dragon\",\"color\":16711680}]");
        // The marker is added only on the following tick.
        host.tick(1);
        var marker = (MarkerOverlay) api.shown().stream().filter(MarkerOverlay.class::isInstance).findFirst().orElseThrow();
        assertEquals("Storm Dragon · Boss", marker.getTitle());
        assertEquals("Storm Dragon", marker.getLabel());
        assertEquals(new BlockPos(10, 70, -4), marker.getPoint());
        assertEquals(NETHER, marker.getDimension());
        assertEquals(0xFF0000FF, marker.getIcon().getImage().getPixelRGBA(7, 2));
        assertEquals(1, ChunksClient.bossMarkerCount);

        // Clearing removes the overlay and closes the icon image, so its native memory is released
        // with the marker.
        ChunksClient.clearBossMarkers();
        assertFalse(api.exists(marker));
        assertTrue(marker.getIcon().getImage().isClosed());
        assertEquals(0, ChunksClient.bossMarkerCount);
    }

    @Test
    void mapTickRequestsTheViewAroundThePlayerOrTheOpenFullscreenMap() {
        // A claim exists first so the last check can show that changing the view keeps it.
        request("claim", 0, 0, 0, 0, false, "");
        host.move("Alice", 100, -40, null);
        // Waiting 41 ticks lets a map-tick request go out. Block 100,-40 lies in chunk 6,-3,
        // because -40 floored by 16 is -3. With no fullscreen map open, the radius stays 16.
        host.tick(41);
        var state = ChunksClient.state;
        assertEquals(List.of("minecraft:overworld", 6, -3, 16), List.of(state.dimension(), state.centerX(), state.centerZ(), state.radius()));

        // With the fullscreen map open in the nether, the centre comes from its centre block
        // 160,-320, which is chunk 10,-20, and the radius grows to 34 to take in its
        // 1024-by-512-block area.
        api.setUIState(Context.UI.Fullscreen, new UIState(true, NETHER, Context.MapType.Day, null,
                new BlockPos(160, 64, -320), new AABB(0, 0, 0, 1024, 256, 512)));
        host.tick(41);
        state = ChunksClient.state;
        assertEquals(List.of("minecraft:the_nether", 10, -20, 34), List.of(state.dimension(), state.centerX(), state.centerZ(), state.radius()));
        assertEquals(1, boundaries().size()); // a claim outside the new view stays shown
    }

    @Test
    void terrainTilesFromTheReaderAreComposedAndPublished() {
        // putChunk takes chunk coordinates: chunk 0,0 and chunk 16,-16, the latter at the far
        // corner of a radius-16 view.
        api.putChunk(OVERWORLD, Context.MapType.Day, null, 0, 0, 0xFF336699);
        api.putChunk(OVERWORLD, Context.MapType.Day, null, 16, -16, 0xFF996633);
        host.run("Alice", "/tchunks"); // the atlas asks for the terrain of its view
        // Three ticks let the atlas request go out and the composed texture be published.
        host.tick(3);
        var terrain = ChunksClient.terrain;
        var image = Minecraft.getInstance().getTextureManager().getTexture(terrain.texture()).getPixels();
        assertEquals(new ChunksClient.TerrainView("minecraft:overworld", 0, 0, 16), terrain.view());
        // A radius-16 view spans 2*16+1 = 33 chunks of 16 pixels each.
        assertEquals(33 * 16, image.getWidth());
        // Chunk 0,0 is the centre cell at index 16,16, so pixel 16*16+5,16*16+9 lies inside it,
        // and colours pass through the atlas's night shading. Chunk 16,-16 is column 32, row 0,
        // and the unmapped chunk -1,0 left of the centre stays transparent.
        assertEquals(AtlasPresentation.night(0xFF336699), image.getPixelRGBA(16 * 16 + 5, 16 * 16 + 9));
        assertEquals(AtlasPresentation.night(0xFF996633), image.getPixelRGBA(32 * 16 + 15, 0));
        assertEquals(0, image.getPixelRGBA(16 * 16 - 1, 16 * 16));

        // A wider view is read in tiles of 33 chunks; the minimap's underground slice replaces the day map.
        api.setUIState(Context.UI.Minimap, new UIState(true, OVERWORLD, Context.MapType.Underground, 3, new BlockPos(0, 0, 0), null));
        // The minimap state selects slice 3 of the underground map, so only chunks put at that
        // slice are read.
        api.putChunk(OVERWORLD, Context.MapType.Underground, 3, 0, 0, 0xFF808080);
        api.putChunk(OVERWORLD, Context.MapType.Underground, 3, 20, -20, 0xFF404040);
        // Radius 20 gives 41 chunks per side, more than one 33-chunk tile, and chunk 20,-20 sits
        // at column 40, row 0.
        ChunksClient.terrainRequester.accept(new ChunksClient.TerrainView("minecraft:overworld", 0, 0, 20));
        host.tick(5);
        assertTrue(image.isClosed(), "the replaced terrain's image is freed");
        image = Minecraft.getInstance().getTextureManager().getTexture(ChunksClient.terrain.texture()).getPixels();
        assertEquals(41 * 16, image.getHeight());
        assertEquals(AtlasPresentation.night(0xFF808080), image.getPixelRGBA(20 * 16, 20 * 16));
        assertEquals(AtlasPresentation.night(0xFF404040), image.getPixelRGBA(40 * 16 + 15, 15));
        // A view with nothing mapped publishes nothing.
        ChunksClient.terrainRequester.accept(new ChunksClient.TerrainView("minecraft:the_nether", 0, 0, 1));
        host.tick(2);
        assertEquals("minecraft:overworld", ChunksClient.terrain.view().dimension());
    }

    /**
     * The popup state is a fullscreen map of the given dimension centred at the origin; the
     * plugin's listener fills the menu, which is returned for its labels or to run an item.
     */
    static ModPopupMenu menu(ResourceKey<Level> dimension) {
        var state = new UIState(true, dimension, Context.MapType.Day, null, new BlockPos(0, 0, 0), null);
        return FullscreenEventRegistry.FULLSCREEN_POPUP_MENU_EVENT.post(new PopupMenuEvent(new ModPopupMenu(), () -> state)).getPopupMenu();
    }

    /** A left-button press at one block and a drag to another on the fullscreen map; true if the press was taken. */
    static boolean drag(int x, int z, int toX, int toZ) {
        // Button 0 is the left button, and only the press's cancellation is returned, since the
        // plugin cancels a press it takes for a selection.
        var press = FullscreenEventRegistry.FULLSCREEN_MAP_CLICK_EVENT.post(new FullscreenMapEvent.ClickEvent(
                FullscreenMapEvent.Stage.PRE, 0, new BlockPos(x, 64, z), OVERWORLD));
        FullscreenEventRegistry.FULLSCREEN_MAP_DRAG_EVENT.post(new FullscreenMapEvent.MouseDraggedEvent(
                FullscreenMapEvent.Stage.PRE, 0, new BlockPos(toX, 64, toZ), OVERWORLD));
        return press.isCancelled();
    }

    /** Runs an item of the overworld map's popup menu at a block, then lets its snapshot arrive (and the request limit pass). */
    void item(String label, BlockPos pos) {
        // run returns false when no item has the label, and the label doubles as the assertion
        // message.
        assertTrue(menu(OVERWORLD).run(label, pos), label);
        host.tick(3);
    }

    static String owner(int x, int z) {
        // The ledger is read on the server in chunk coordinates, so this checks what was stored
        // rather than what the client shows.
        var claim = ClaimsService.ledger().at("minecraft:overworld", x, z);
        return claim == null ? "none" : (ClaimsService.owner(claim).team ? "team" : "personal") + (claim.forced ? " forced" : "");
    }

    @Test
    void popupMenuItemsSendTheActionsTheyNameOrOpenTheAtlas() {
        // Alice needs a team for the team items to claim.
        host.line("team create Red Alice");
        // Block 5,5 is in chunk 0,0 and block 20,5 in chunk 1,0.
        var here = new BlockPos(5, 64, 5);
        var east = new BlockPos(20, 64, 5);
        item("Claim · Personal", here);
        item("Claim · Team", east);
        assertEquals(List.of("personal", "team"), List.of(owner(0, 0), owner(1, 0)));
        item("Force load owned claim", east);
        assertEquals("team forced", owner(1, 0));
        item("Stop loading owned claim", east);
        assertEquals("team", owner(1, 0));
        item("Release owned claim", here);
        assertEquals("none", owner(0, 0));
        // Releasing a chunk nobody owns gives the atlas hint instead of an action.
        item("Release owned claim", here);
        assertEquals("Select territory you manage in the atlas.", ChunksClient.lastMessage);

        item("Select territory by dragging", here);
        // Dragging from block -5,40 to 40,70 selects chunks -1,2 through 2,4, the corners checked
        // below.
        drag(-5, 40, 40, 70);
        // With a selection, the selection items come first and the single-chunk items follow.
        assertEquals(List.of("Stop territory selection", "Claim selection · Personal", "Claim selection · Team",
                "Release selection · Personal", "Release selection · Team", "Clear territory selection", "Territory atlas here",
                "Claim · Personal", "Claim · Team", "Release owned claim", "Force load owned claim", "Stop loading owned claim"),
                menu(OVERWORLD).labels());
        // The selection belongs to the overworld, so the nether menu offers no selection actions.
        assertFalse(menu(NETHER).labels().contains("Claim selection · Personal"));
        item("Claim selection · Team", here);
        assertEquals(List.of("team", "team"), List.of(owner(-1, 2), owner(2, 4)));
        // Releasing the team claims first leaves the chunks free for the personal selection claim.
        item("Release selection · Team", here);
        item("Claim selection · Personal", here);
        assertEquals(List.of("personal", "personal"), List.of(owner(-1, 2), owner(2, 4)));
        item("Release selection · Personal", here);
        assertEquals(List.of("none", "none"), List.of(owner(-1, 2), owner(2, 4)));
        item("Clear territory selection", here);
        assertEquals(List.of(), selection());
        assertFalse(menu(OVERWORLD).labels().contains("Claim selection · Personal"));
        item("Stop territory selection", here);
        assertEquals("Select territory by dragging", menu(OVERWORLD).labels().get(0));

        // The atlas centres on the middle of the clicked chunk in chunk units: block -40 is chunk
        // -3, plus a half gives -2.5, and block 100 is chunk 6, giving 6.5.
        item("Territory atlas here", new BlockPos(-40, 64, 100));
        var atlas = assertInstanceOf(ChunksScreen.class, Minecraft.getInstance().screen);
        assertEquals(List.of(-2.5, 6.5), List.of(atlas.centerX, atlas.centerZ));
    }

    /** The selection overlays shown: title and corners. */
    List<String> selection() {
        // Points 0 and 2 are opposite corners of the rectangle.
        return api.shown().stream().filter(o -> o.getTitle().startsWith("Selected territory")).map(PolygonOverlay.class::cast)
                .map(o -> o.getTitle() + " " + o.getOuterArea().getPoints().get(0).getX() + "," + o.getOuterArea().getPoints().get(0).getZ()
                        + " " + o.getOuterArea().getPoints().get(2).getX() + "," + o.getOuterArea().getPoints().get(2).getZ()).toList();
    }

    @Test
    void dragSelectionOnTheFullscreenMapShowsTheSelectionOverlayUntilReleasedThere() {
        // The world map closes the atlas and opens JourneyMap's fullscreen map.
        host.run("Alice", "/tchunks");
        host.tick(1);
        ChunksClient.openWorldMap();
        var map = Minecraft.getInstance().screen;
        assertEquals("journeymap.client.ui.fullscreen.Fullscreen", map.getClass().getName());
        // Before selection mode is on, the plugin leaves the press alone and draws no selection.
        assertFalse(drag(-5, 40, 40, 70));
        assertEquals(List.of(), selection());
        item("Select territory by dragging", new BlockPos(0, 0, 0));
        assertTrue(drag(-5, 40, 40, 70));
        // Chunks -1..2 by 2..4 make 4 by 3 = 12, and the far corner is the edge past chunk 2,4, at
        // block 48,80.
        assertEquals(List.of("Selected territory · 12 chunks -16,32 48,80"), selection());
        // The far corner follows the cursor, at most 15 chunks from the start.
        FullscreenEventRegistry.FULLSCREEN_MAP_MOVE_EVENT.post(new FullscreenMapEvent.MouseMoveEvent(new BlockPos(1000, 64, 40), OVERWORLD));
        // Block 1000 would be chunk 62, but x is held at -1+15 = 14, so the corner lands at block
        // 240. The single row 2 then gives 16 chunks.
        assertEquals(List.of("Selected territory · 16 chunks -16,32 240,48"), selection());
        // A left-button release on the fullscreen map ends the drag; the selection stays where it was.
        assertTrue(NeoForge.EVENT_BUS.post(new ScreenEvent.MouseButtonReleased.Pre(map, 0)).isCanceled());
        FullscreenEventRegistry.FULLSCREEN_MAP_MOVE_EVENT.post(new FullscreenMapEvent.MouseMoveEvent(new BlockPos(-1000, 64, 40), OVERWORLD));
        assertEquals(List.of("Selected territory · 16 chunks -16,32 240,48"), selection());
    }
}
