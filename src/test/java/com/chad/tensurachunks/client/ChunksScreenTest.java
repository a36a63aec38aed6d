/*
 * Drives the atlas screen with the inputs a user would make: clicks at the centres of widgets,
 * drags on the map, arrow keys, scrolling and typed text. After each input the client ticks so the
 * server's reply snapshot arrives, and the asserts read ChunksClient.state. Each test opens the
 * screen with /tchunks on a new client-side server, with Alice as the local player.
 */
package com.chad.tensurachunks.client;

import static org.junit.jupiter.api.Assertions.*;

import com.chad.tensurachunks.Servers;
import com.chad.tensurachunks.model.ClaimsSnapshot;
import com.chad.tensurachunks.server.ClaimsService;
import java.util.List;
import java.util.Map;
import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;
import standin.Host;

/** Drives the atlas as a user does: clicks at widget positions, drags on the map, keys and typing. */
class ChunksScreenTest {
    Host host;

    /**
     * startClient makes the first joined player, Alice, the local player, so her /tchunks opens
     * the screen on this client.
     */
    void open(String... operators) throws Exception {
        host = Servers.startClient(operators);
        host.player("Alice");
        host.run("Alice", "/tchunks");
        host.tick(1);
    }

    static ChunksScreen screen() {
        return (ChunksScreen) Minecraft.getInstance().screen;
    }

    static ClaimsSnapshot state() {
        return ChunksClient.state;
    }

    /**
     * Finds the first child whose shown text equals the label; an AssertionError naming the label
     * is thrown if none does.
     */
    static AbstractWidget widget(String text) {
        return screen().children().stream().map(AbstractWidget.class::cast)
                .filter(w -> w.getMessage().getString().equals(text)).findFirst().orElseThrow(() -> new AssertionError(text));
    }

    /** Clicks the widget showing that atlas label, then lets the client tick (the reply arrives). */
    void click(String label, Object... args) {
        press(widget(AtlasSkin.tr(label, args)));
    }

    void press(AbstractWidget widget) {
        // Bounds come as x, y, width and height, so the click lands at the widget's centre.
        int[] b = screen().widgetBounds(widget);
        double x = b[0] + b[2] / 2.0, y = b[1] + b[3] / 2.0;
        screen().mouseClicked(x, y, 0);
        screen().mouseReleased(x, y, 0);
        // Four ticks leave time for the request to reach the server and for the reply snapshot to
        // come back.
        host.tick(4);
    }

    /** The window position of a chunk's middle on the map. */
    static double[] at(int x, int z) {
        // screenX and screenZ work in a 712-by-414 frame whose map starts at 16,86; subtracting
        // that offset and scaling by the real map size gives window coordinates.
        int[] map = screen().mapBounds();
        return new double[] {map[0] + (screen().screenX(x + .5) - 16) * map[2] / 712.0,
                map[1] + (screen().screenZ(z + .5) - 86) * map[3] / 414.0};
    }

    /**
     * Button 0 selects chunks, and button 1 pans the map in the zoom test.
     */
    void drag(int button, double[] from, double[] to) {
        screen().mouseClicked(from[0], from[1], button);
        screen().mouseDragged(to[0], to[1], button, to[0] - from[0], to[1] - from[1]);
        screen().mouseReleased(to[0], to[1], button);
        host.tick(1);
    }

    void select(int x0, int z0, int x1, int z1) {
        drag(0, at(x0, z0), at(x1, z1));
    }

    void type(String field, String text) {
        // Clicking the field's widget focuses it, and getFocused then returns that edit box.
        press(widget(AtlasSkin.tr(field)));
        var box = (EditBox) screen().getFocused();
        while (!box.getValue().isEmpty()) screen().keyPressed(GLFW.GLFW_KEY_BACKSPACE, 0, 0);
        text.chars().forEach(c -> screen().charTyped((char) c, 0));
    }

    static ClaimsSnapshot.ClaimView claim(int x, int z) {
        return state().claims().stream().filter(c -> c.x() == x && c.z() == z).findFirst().orElse(null);
    }

    static ClaimsSnapshot.OwnerView owner() {
        // Picks the local player's personal owner, skipping any team owner with the same id.
        return state().owners().stream().filter(o -> !o.team() && o.id().equals(state().player())).findFirst().orElseThrow();
    }

    @Test
    void claimUnclaimLoadAndUnloadSendTheirRequestAndTheNextSnapshotShowsTheChange() throws Exception {
        open();
        // A drag from chunk 1,1 to 2,1 selects two chunks, so one claim click takes both.
        select(1, 1, 2, 1);
        click("claim");
        assertNotNull(claim(1, 1));
        assertEquals(state().player(), claim(2, 1).owner());
        select(1, 1, 1, 1);
        click("load");
        assertTrue(claim(1, 1).forced());
        click("unload");
        assertFalse(claim(1, 1).forced());
        click("unclaim");
        assertNull(claim(1, 1));

        // Bob's chunk 5,5 comes from block 80,80; Alice may not unclaim or load it, and chunk 2,1
        // is already hers.
        host.move("Bob", 80, 80, null);
        host.run("Bob", "/tchunks claim");
        host.tick(1);
        long received = ChunksClient.receivedSnapshots;
        select(2, 1, 2, 1);
        click("claim");
        select(5, 5, 5, 5);
        click("unclaim");
        click("load");
        // Disabled actions send nothing, so no new snapshot arrives and Bob's chunk stays claimed
        // and unloaded.
        assertEquals(received, ChunksClient.receivedSnapshots, "a disabled action sends nothing");
        assertEquals(host.player("Bob").getUUID().toString(), claim(5, 5).owner());
        assertFalse(claim(5, 5).forced());
    }

    @Test
    void anOperatorsClaimOpensTheChoiceWhoseButtonsSendANormalOrAnAdminClaim() throws Exception {
        open("Alice");
        select(1, 1, 1, 1);
        click("claim");
        // An operator's claim opens the personal-or-admin choice instead of sending, so nothing is
        // claimed yet.
        assertTrue(screen().choosingClaimType());
        assertNull(claim(1, 1));
        click("claim.choice.personal");
        assertFalse(claim(1, 1).admin());
        assertEquals(state().player(), claim(1, 1).owner());
        select(2, 1, 2, 1);
        click("claim");
        click("claim.choice.admin");
        assertTrue(claim(2, 1).admin());
    }

    @Test
    void accessTabActionsSendTheirActionsAndShowTheResult() throws Exception {
        open();
        String bob = host.player("Bob").getUUID().toString();
        select(1, 1, 1, 1);
        click("claim");
        click("access");
        type("field.name", "Haven");
        click("rename");
        assertEquals("Haven", owner().name());
        type("field.color", "#123456");
        click("color");
        assertEquals(0x123456, owner().color() & 0xFFFFFF);
        // The swatch label carries the hex colour as its argument.
        click("color.swatch", "#82C8A0");
        assertEquals(0x82C8A0, owner().color() & 0xFFFFFF);
        assertEquals(0x82C8A0, screen().previewColor(), "the colour box and chosen mark follow the picked swatch");

        type("field.trust", "Bob");
        click("trust");
        assertEquals(List.of(bob), owner().trusted());
        // Each trusted entry has a remove button labelled with the shortened UUID.
        click("remove.id", ChunksScreen.shortId(bob));
        assertEquals(List.of(), owner().trusted());
        // Switches the list to full access, so the same field and button grant instead of trust.
        click("trust.full");
        type("field.trust", "Bob");
        click("grant");
        assertEquals(List.of(bob), owner().fullAccess());
        click("remove.id", ChunksScreen.shortId(bob));
        assertEquals(List.of(), owner().fullAccess());

        // Presses every rule button in each scope once; each press must flip the stored value,
        // with a missing value counting as false.
        for (String scope : new String[] {"visitors", "members", "environment"})
            for (String rule : scope.equals("environment") ? ChunksScreen.ENVIRONMENT : ChunksScreen.PERMISSIONS) {
                Map<String, Boolean> rules = scope.equals("visitors") ? owner().publicPermissions()
                        : scope.equals("members") ? owner().memberPermissions() : owner().environmentPermissions();
                boolean before = Boolean.TRUE.equals(rules.get(rule));
                press(widget(AtlasSkin.tr(scope) + " · " + AtlasSkin.tr("rule." + rule)));
                // The owner view is read again after the press, because each reply snapshot
                // replaces the state.
                rules = scope.equals("visitors") ? owner().publicPermissions()
                        : scope.equals("members") ? owner().memberPermissions() : owner().environmentPermissions();
                assertEquals(!before, rules.get(rule), scope + " " + rule);
            }

        // With the selected-chunk scope, the public rules below apply to the selected chunk 1,1
        // and not to the owner.
        click("scope.selected");
        click("selected.public");
        assertEquals(Boolean.TRUE, claim(1, 1).publicPermissions().get("build"));
        assertFalse(claim(1, 1).publicPermissions().containsValue(false));
        click("selected.private");
        assertEquals(Boolean.FALSE, claim(1, 1).publicPermissions().get("pvp"));
        // Private sets every rule false, so no true value is left.
        assertFalse(claim(1, 1).publicPermissions().containsValue(true));
        press(widget(AtlasSkin.tr("visitors") + " · " + AtlasSkin.tr("rule.skills")));
        assertEquals(Boolean.TRUE, claim(1, 1).publicPermissions().get("skills"));
        click("selected.reset");
        assertEquals(Map.of(), claim(1, 1).publicPermissions());
    }

    @Test
    void zoomPanRecentreAndArrowKeysMoveTheViewAndRequestIt() throws Exception {
        open();
        // The opening view is centred on chunk 0,0 with radius 16.
        assertEquals(List.of(0, 0, 16), List.of(state().centerX(), state().centerZ(), state().radius()));
        screen().keyPressed(GLFW.GLFW_KEY_RIGHT, 0, 0);
        screen().keyPressed(GLFW.GLFW_KEY_DOWN, 0, 0);
        host.tick(1);
        // Each arrow press moves the centre by one chunk, so right then down gives 1,1.
        assertEquals(List.of(1, 1), List.of(state().centerX(), state().centerZ()));
        double[] from = at(3, 3);
        // Panning three chunk widths to the left with button 1 moves the centre from 1 to 4.
        drag(1, from, new double[] {from[0] - (at(4, 3)[0] - from[0]) * 3, from[1]});
        assertEquals(List.of(4, 1), List.of(state().centerX(), state().centerZ()));
        click("zoom.in");
        // Zoom steps the radius by 2, and one scroll step back returns it to 16.
        assertEquals(14, state().radius());
        screen().mouseScrolled(from[0], from[1], 0, -1);
        host.tick(1);
        assertEquals(16, state().radius());
        host.move("Alice", 320, 160, null);
        host.tick(1);
        click("locate");
        // Locate recentres on the player: block 320,160 is chunk 20,10.
        assertEquals(List.of(20, 10), List.of(state().centerX(), state().centerZ()));

        while (widget(AtlasSkin.tr("zoom.out")).active) click("zoom.out");
        select(21, 11, 22, 12);
        click("zoom.out");
        // A 2-by-2 drag selects four chunks, and a click on the disabled zoom-out button keeps
        // them selected.
        assertEquals(4, screen().selectionCount(), "a click on a greyed-out button keeps the selection");
        // openAt switches dimension and centre, and the next tick brings the matching snapshot.
        ChunksClient.openAt("minecraft:the_nether", 50, 50);
        host.tick(1);
        assertEquals(List.of("minecraft:the_nether", 50, 50), List.of(state().dimension(), state().centerX(), state().centerZ()));
    }

    @Test
    void aPendingActionTimesOutAfter12Seconds() throws Exception {
        open();
        select(1, 1, 1, 1);
        // Eight view requests in one tick fill the server's request limit, so it drops the claim.
        for (int i = 0; i < 8; i++) screen().keyPressed(i % 2 == 0 ? GLFW.GLFW_KEY_RIGHT : GLFW.GLFW_KEY_LEFT, 0, 0);
        click("claim");
        // The dropped claim leaves the ledger empty and the button disabled while the action
        // waits.
        assertNull(ClaimsService.ledger().at("minecraft:overworld", 1, 1));
        assertFalse(screen().actionEnabled("claim"));
        // Shifts the clock past the 12-second limit for one tick; the finally block undoes the
        // shift so the offset does not leak into later tests.
        Util.offset += 12_001;
        try {
            host.tick(1);
        } finally {
            Util.offset -= 12_001;
        }
        assertTrue(screen().actionEnabled("claim"));
        // The timeout frees the action again and shows the timeout status message.
        assertEquals(AtlasSkin.tr("status.timeout"), ChunksClient.lastMessage);
    }
}
