/*
 * Shows a chunk-claim atlas with two tabs. The map tab is a pannable, zoomable grid where the
 * player drags a rectangle of chunks to claim, unclaim, force-load or unload. The access tab edits
 * an owner's name, colour, trusted and full-access lists, and permission switches. Every change is
 * sent as a ClaimsAction through ChunksNetwork.request and marks the screen pending; tick()
 * watches ChunksClient.receivedSnapshots, reindexes claims from the shared ChunksClient.state, and
 * clears pending on a confirmed claim, a server message or a 12 second timeout. Widgets are
 * discarded and rebuilt by build() after most state changes, so typed text is buffered in the
 * *Value fields, and all mouse input is first mapped through the AtlasLayout fit into fixed
 * virtual canvas coordinates.
 */
package com.chad.tensurachunks.client;

import com.chad.tensurachunks.model.ClaimsAction;
import com.chad.tensurachunks.model.ClaimsSnapshot;
import com.chad.tensurachunks.network.ChunksNetwork;
import com.chad.tensuraquests.client.QuestStyleSettings;
import com.chad.tensuraquests.client.QuestType;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import org.lwjgl.glfw.GLFW;

public final class ChunksScreen extends Screen {
    /**
     * 0 shows the map tab and any other value shows the access tab; build() picks the widget set
     * from it.
     */
    int tab;
    /**
     * Pixel offset into the access list, moved in steps of 22 (one row) and clamped in
     * accessWidgets().
     */
    int policyScroll;
    int ticks;
    /**
     * Map and side-panel rectangles in virtual canvas coordinates, the space all widgets and hit
     * tests use.
     */
    final int mapX = AtlasLayout.MAP_X, mapY = AtlasLayout.MAP_Y, mapW = AtlasLayout.MAP_W, mapH = AtlasLayout.MAP_H, sideX = AtlasLayout.SIDE_X, sideW = AtlasLayout.SIDE_W;
    /**
     * Chunk coordinate (possibly fractional) shown at the centre of the map; the constructor adds
     * 0.5 so the opening chunk is centred.
     */
    double centerX;
    double centerZ;
    /**
     * Pixels per chunk on the virtual canvas, kept between minimumCell() and 64 by zoom().
     */
    double cell = 24;
    String dimension = "";
    /**
     * Player dimension last seen by syncDimension(); null until the first sync, which is how the
     * first call is recognised.
     */
    String playerDimension;
    /**
     * Key "dimension:x:z:radius" of the last view request, so unforced requests for the same view
     * are skipped.
     */
    String viewKey = "";
    /**
     * JSON of the owners list last used for a rebuild, compared in tick() to detect owner changes.
     */
    String ownerFingerprint = "";
    /**
     * Count of received snapshots already handled; starting at -1 makes the first tick with a
     * snapshot process it.
     */
    long observed = -1L;
    long openedAt;
    /**
     * Start time of the fresh-claim animation; claiming() ignores it while freshClaim is null.
     */
    long claimAt = Long.MIN_VALUE;
    long pendingAt;
    long landAt;
    boolean landReady;
    boolean team;
    boolean selecting;
    boolean panning;
    boolean pending;
    boolean selection;
    boolean claimChoice;
    boolean selectedAccess;
    boolean fullAccessList;
    /**
     * Selection corners in chunk coordinates: (sx, sz) is where the drag started and (ex, ez) the
     * other corner, in any order, so readers take min and max.
     */
    int sx;
    int sz;
    int ex;
    int ez;
    double dragX;
    double dragY;
    EditBox name;
    EditBox color;
    EditBox trust;
    String nameValue = "";
    String colorValue = "";
    String trustValue = "";
    /**
     * Maps real screen pixels to the virtual canvas; recomputed from the window size in init().
     */
    private AtlasLayout fit = AtlasLayout.fit(AtlasLayout.W, AtlasLayout.H);
    /**
     * Claims of the viewed dimension only, keyed by AtlasPresentation.key(x, z); rebuilt by
     * refreshIndex().
     */
    final Map<Long, ClaimsSnapshot.ClaimView> claims = new HashMap<>();
    AtlasPresentation.Territories territories = new AtlasPresentation.Territories(List.of(), List.of());
    /**
     * Claim awaiting server confirmation; tick() moves it to freshClaim once a snapshot confirms
     * it.
     */
    AtlasPresentation.PendingClaim pendingClaim;
    AtlasPresentation.PendingClaim freshClaim;
    /**
     * Last status text seen and when it changed, so a new message can be timed from its arrival.
     */
    String statusRaw = "";
    long statusAt;

    public ChunksScreen() {
        super(Component.translatable("tensura_chunks.title"));
    }

    /**
     * Opens centred on chunk (cx, cz) of the given dimension; the first syncDimension() keeps this
     * dimension instead of the player's.
     */
    public ChunksScreen(String dimension, int cx, int cz) {
        this();
        this.dimension = dimension;
        centerX = cx + 0.5;
        centerZ = cz + 0.5;
    }

    ClaimsSnapshot state() {
        return ChunksClient.state;
    }

    static long key(int x, int z) {
        return AtlasPresentation.key(x, z);
    }

    ClaimsSnapshot.ClaimView at(int x, int z) {
        return claims.get(key(x, z));
    }

    /**
     * Looks up the owner matching the current mode: team mode matches the snapshot's team id with
     * team()==true, personal mode the player id with team()==false; null when no entry matches.
     */
    ClaimsSnapshot.OwnerView owner() {
        ClaimsSnapshot s = state();
        if (s == null) return null;
        String id = team ? s.team() : s.player();
        return s.owners().stream().filter(o -> o.team() == team && o.id().equals(id)).findFirst().orElse(null);
    }

    boolean teamAvailable() {
        return state() != null && !state().team().isBlank();
    }

    /**
     * Seconds since the screen opened; reduced motion returns 99 so every fade is treated as
     * finished.
     */
    float opening() {
        return QuestStyleSettings.reducedMotion() ? 99 : (Util.getMillis() - openedAt) / 1000f;
    }

    /**
     * Seconds since terrain for this dimension arrived, or 0 before that.
     */
    float landOpening() {
        return QuestStyleSettings.reducedMotion() ? 99 : landReady ? (Util.getMillis() - landAt) / 1000f : 0;
    }

    float claiming() {
        return QuestStyleSettings.reducedMotion() || freshClaim == null ? 99 : (Util.getMillis() - claimAt) / 1000f;
    }

    @Override
    protected void init() {
        // init() runs again on resize; openedAt is set only once so a resize does not replay the
        // opening fade.
        fit = AtlasLayout.fit(width, height);
        if (openedAt == 0) openedAt = Util.getMillis();
        syncDimension();
        refreshIndex();
        build();
        request(true);
    }

    /**
     * Caps the zoom-out so the longer map side spans at most about 126 chunks; at that cell size
     * viewRadius() works out to ceil(63)+1 = 64, the most it allows. For example a 630 pixel side
     * gives a minimum of 5 pixels per chunk, never below 2.
     */
    private double minimumCell() {
        return Math.max(2, Math.ceil(Math.max(mapW, mapH) / 126.0));
    }

    /**
     * Copies text out of the current fields before they are destroyed, so build() can put it back.
     */
    private void preserve() {
        if (name != null) nameValue = name.getValue();
        if (color != null) colorValue = color.getValue();
        if (trust != null) trustValue = trust.getValue();
    }

    /**
     * Creates a translated button, disables it when enabled is false, attaches a tooltip only for
     * a non-empty key, and registers it as a child.
     */
    private AtlasSkin.Button button(int x, int y, int w, int h, String label, AtlasSkin.Style style,
                                    boolean enabled, String tip, Runnable action) {
        var button = new AtlasSkin.Button(x, y, w, h, AtlasSkin.tr(label), style, action);
        button.active = enabled;
        if (!tip.isEmpty())
            button.setTooltip(Tooltip.create(Component.literal(AtlasSkin.tr(tip))));
        return addRenderableWidget(button);
    }

    /**
     * Borderless field inset 6 by 5 pixels into its drawn box; when not editable it uses the
     * softer text colour.
     */
    private EditBox field(int x, int y, int w, String value, int max, String hint, boolean enabled) {
        var field = new EditBox(QuestType.readingFont(), x + 6, y + 5, w - 12, 12,
                Component.literal(AtlasSkin.tr(hint)));
        field.setBordered(false);
        field.setMaxLength(max);
        field.setValue(value);
        field.setHint(Component.literal(AtlasSkin.tr(hint)));
        field.setTextColor(AtlasSkin.WHITE);
        field.setTextColorUneditable(AtlasSkin.SOFT);
        field.setEditable(enabled);
        return addRenderableWidget(field);
    }

    private void build() {
        // Team mode without a team falls back to personal and drops team field text so it is not
        // shown for the personal owner.
        if (team && !teamAvailable()) {
            team = false;
            color = null;
            name = null;
            colorValue = "";
            nameValue = "";
        }
        // The focused widget's label is taken before clearWidgets(), since restoreFocus() can only
        // match by label.
        var focused = getFocused() instanceof AbstractWidget w ?
                w.getMessage().getString() : "";
        preserve();
        clearWidgets();
        trust = null;
        color = null;
        name = null;
        // While the claim-type dialog is open it replaces every other widget, tabs included.
        if (claimChoice) {
            claimChoiceWidgets();
            restoreFocus(focused);
            return;
        }
        button(16, 55, 112, 22, "territory", AtlasSkin.Style.TAB, true,
                "territory.tip", () -> {
                    tab = 0;
                    build();
                    request(true);
                }).chosen(() -> tab == 0);
        button(147, 55, 147, 22, "access", AtlasSkin.Style.TAB, true,
                "access.tip", () -> {
                    tab = 1;
                    policyScroll = 0;
                    build();
                }).chosen(() -> tab == 1);
        button(16, 509, 74, 22, "close", AtlasSkin.Style.PANEL, true,
                "close.tip", this::onClose);
        if (tab == 0) mapWidgets();
        else accessWidgets();
        restoreFocus(focused);
    }

    // Widgets are recreated on every build, so focus is carried over by matching the label.
    private void restoreFocus(String message) {
        setFocused(null);
        if (message.isEmpty()) return;
        for (var child : children())
            if (child instanceof AbstractWidget w && w.active &&
                    w.getMessage().getString().equals(message)) {
                setFocused(w);
                return;
            }
    }

    /**
     * Two-segment Personal/Team toggle; the team half also needs a team, and both lock while a
     * request is pending.
     */
    private void ownership(int x, int y, int width) {
        int half = width / 2;
        button(x, y, half, 20, "personal", AtlasSkin.Style.SEGMENT,
                !pending, "ownership.tip", () -> chooseOwner(false))
                .segment(0, 2).chosen(() -> !team).size(12.5f);
        button(x + half, y, width - half, 20, "team", AtlasSkin.Style.SEGMENT,
                teamAvailable() && !pending, "ownership.tip", () -> chooseOwner(true))
                .segment(1, 2).chosen(() -> team).size(12.5f);
    }

    /**
     * Switching owner clears all field buffers and the list scroll so the previous owner's values
     * are not shown or sent.
     */
    private void chooseOwner(boolean value) {
        if (value && !teamAvailable()) return;
        team = value;
        trust = null;
        color = null;
        name = null;
        trustValue = "";
        colorValue = "";
        nameValue = "";
        policyScroll = 0;
        build();
    }

    private void mapWidgets() {
        ownership(752, 111, 180);
        button(646, 471, 20, 20, "zoom.out", AtlasSkin.Style.MINUS,
                cell > minimumCell(), "zoom.tip",
                () -> zoom(-1, mapX + mapW / 2.0, mapY + mapH / 2.0));
        button(670, 471, 20, 20, "zoom.in", AtlasSkin.Style.PLUS,
                cell < 64, "zoom.tip",
                () -> zoom(1, mapX + mapW / 2.0, mapY + mapH / 2.0));
        button(694, 471, 20, 20, "locate", AtlasSkin.Style.LOCATE,
                minecraft.player != null, "locate.tip", this::recenter);
        // The primary claim button also shows the number of selected chunks when it is enabled.
        var mutate = button(752, 326, 180, 24, "claim", AtlasSkin.Style.PRIMARY,
                actionEnabled("claim"), "claim.tip", () -> performAction("claim"))
                .size(14);
        if (mutate.active)
            mutate.shows(AtlasSkin.tr("claim.count", selectionCount()));
        button(752, 356, 180, 21, "unclaim", AtlasSkin.Style.PANEL,
                actionEnabled("unclaim"), "unclaim.tip",
                () -> performAction("unclaim"));
        button(752, 382, 87, 21, "load", AtlasSkin.Style.PANEL,
                actionEnabled("load"), "load.tip",
                () -> performAction("load")).size(12.5f);
        button(845, 382, 87, 21, "unload", AtlasSkin.Style.PANEL,
                actionEnabled("unload"), "unload.tip",
                () -> performAction("unload")).size(12.5f);
        button(752, 428, 180, 16, "selected.edit", AtlasSkin.Style.LINK,
                chunkAccessEnabled(), "selected.edit.tip", () -> {
                    tab = 1;
                    selectedAccess = true;
                    build();
                });
        button(752, 408, 180, 16, "clear", AtlasSkin.Style.LINK,
                selection, "clear.tip", () -> {
                    selection = false;
                    build();
                });
    }

    boolean operator() {
        return state() != null && state().operator();
    }

    /**
     * True only when the current owner can be managed and the selection fits in the remaining
     * allowance; the sum is done in long so a huge count cannot wrap. For example 10 used plus 6
     * selected against a limit of 16 is allowed, plus 7 is not.
     */
    boolean normalClaimAllowed() {
        var o = owner();
        var s = state();
        if (s == null || o == null || !o.manageable() || team && !teamAvailable())
            return false;
        int used = team ? s.limits().teamClaims() : s.limits().personalClaims();
        int allowance = team ? s.limits().teamLimit() : s.limits().personalLimit();
        return selectionCount() > 0 && used + (long) selectionCount() <= allowance;
    }

    boolean managingAdmin() {
        // True when AtlasPresentation reports the selected rectangle as an admin selection; used
        // to let operators unclaim admin land even in team mode without a team.
        return selection && AtlasPresentation.adminSelection(claims, sx, sz, ex, ez);
    }

    public boolean choosingClaimType() {
        return claimChoice;
    }

    private void claimChoiceWidgets() {
        // Centres two 194 pixel buttons with a 16 pixel gap on the canvas width, with Cancel below
        // them.
        int width = 194, gap = 16, x = (AtlasLayout.W - width * 2 - gap) / 2, y = 329;
        button(x, y, width, 28, team ? "claim.choice.team" : "claim.choice.personal",
                AtlasSkin.Style.PRIMARY, normalClaimAllowed(), "claim.choice.normal.tip",
                () -> chooseClaimType(false)).size(14);
        button(x + width + gap, y, width, 28, "claim.choice.admin", AtlasSkin.Style.PANEL,
                operator(), "claim.choice.admin.tip", () -> chooseClaimType(true)).size(14);
        button((AtlasLayout.W - 184) / 2, y + 47, 184, 22, "claim.choice.cancel", AtlasSkin.Style.LINK,
                true, "", this::cancelClaimChoice);
    }

    public void cancelClaimChoice() {
        if (!claimChoice) return;
        claimChoice = false;
        build();
    }

    /**
     * Rechecks everything because the snapshot may have changed while the dialog was open; the
     * dialog closes without sending when the player is no longer an operator, claiming is blocked,
     * or a normal claim no longer fits.
     */
    public void chooseClaimType(boolean admin) {
        if (!claimChoice) return;
        if (!operator() || !actionEnabled("claim") || !admin && !normalClaimAllowed()) {
            cancelClaimChoice();
            return;
        }
        claimChoice = false;
        submitAction(admin ? "claim_admin" : "claim_normal", admin);
    }

    /**
     * Rules for the four map actions: a selection of at most 256 chunks, nothing pending, and
     * every chunk inside the server's current view. Claim needs every chunk empty. The others need
     * every chunk manageable and either all admin (with an admin corner and an operator) or all
     * owned by the current owner in the current mode.
     */
    public boolean actionEnabled(String action) {
        if (!Set.of("claim", "unclaim", "load", "unload").contains(action))
            return false;
        // Team mode without a team blocks everything except an operator's claim or an action on an
        // admin selection.
        if (state() == null || !selection || pending || selectionCount() > 256 ||
                team && !teamAvailable() && !(operator() && (action.equals("claim") || managingAdmin())))
            return false;
        // Read before the loop so each chunk is compared with the same owner.
        var o = owner();
        if (action.equals("claim") && !operator() && !normalClaimAllowed())
            return false;
        // The corner chunk decides whether the selection is treated as an admin selection.
        var corner = at(Math.min(sx, ex), Math.min(sz, ez));
        boolean adminSelection = corner != null && corner.admin();
        boolean forcingChanges = false;
        for (int x = Math.min(sx, ex); x <= Math.max(sx, ex); x++)
            for (int z = Math.min(sz, ez); z <= Math.max(sz, ez); z++) {
                if (!insideView(x, z)) return false;
                var claim = at(x, z);
                if (action.equals("claim")) {
                    if (claim != null) return false;
                } else {
                    if (claim == null || !claim.manageable()) return false;
                    if (claim.admin()) {
                        if (!adminSelection || !operator()) return false;
                    } else if (adminSelection || o == null ||
                            !claim.owner().equals(o.id()) || claim.team() != team)
                        return false;
                }
                // Only load and unload look at force state; claim never sets it because its chunks
                // must all be empty.
                forcingChanges |= action.equals("load") && claim != null && !claim.forced() ||
                        action.equals("unload") && claim != null && claim.forced();
            }
        // Loading and unloading need at least one chunk whose state would change.
        return !action.equals("load") && !action.equals("unload") || forcingChanges;
    }

    /**
     * Operators claiming get the personal/team versus admin dialog instead of an immediate
     * request; everyone else submits directly.
     */
    public void performAction(String action) {
        if (claimChoice || !Set.of("claim", "unclaim", "load", "unload")
                .contains(action) || !actionEnabled(action))
            return;
        // Stopping drags here keeps a release from being treated as the end of a selection behind
        // the dialog.
        if (action.equals("claim") && operator()) {
            claimChoice = true;
            panning = false;
            selecting = false;
            build();
            return;
        }
        submitAction(action, false);
    }

    /**
     * Sends the rectangle and marks the screen pending until tick() sees a confirming snapshot, a
     * message, or the timeout.
     */
    private void submitAction(String action, boolean admin) {
        pending = true;
        pendingAt = Util.getMillis();
        ChunksClient.lastMessage = "Applying selection…";
        // A claim records the snapshot revision, owner, ordered bounds and claim count before the
        // request; admin claims use ADMIN_OWNER, no team and a count of 0.
        if (action.equals("claim") || action.equals("claim_normal") ||
                action.equals("claim_admin"))
            pendingClaim = new AtlasPresentation.PendingClaim(
                    state().revision(), dimension, admin ?
                    AtlasPresentation.ADMIN_OWNER : owner().id(),
                    !admin && team, Math.min(sx, ex), Math.min(sz, ez),
                    Math.max(sx, ex), Math.max(sz, ez),
                    admin ? 0 : claimed(), admin);
        // The raw corners are sent unordered; name, value and key fields are empty for map
        // actions.
        ChunksNetwork.request(new ClaimsAction(action, dimension,
                sx, sz, ex, ez, !admin && team, "", "", "", false));
        build();
    }

    /**
     * Whether a chunk lies in the square the server last sent, radius inclusive; long subtraction
     * avoids int overflow near the limits. For example centre 10 and radius 3 accept 7 through 13.
     */
    boolean insideView(int x, int z) {
        var s = state();
        return s != null && s.dimension().equals(dimension) &&
                Math.abs((long) x - s.centerX()) <= s.radius() &&
                Math.abs((long) z - s.centerZ()) <= s.radius();
    }

    /**
     * Array order sets the order of the switch rows and columns drawn in accessWidgets().
     */
    static final String[] PERMISSIONS = {
            "build", "interact", "containers", "entities", "pvp", "skills", "teleport"};
    static final String[] ENVIRONMENT = {
            "explosions", "mobGrief", "fluids", "fire", "pistons"};
    static final int[] SWATCHES = {
            0x63D8FF, 0x77DCFF, 0x91CCFA, 0x82C8A0, 0xB8A2E3,
            0xD58DB6, 0xD2B67E, 0xD8F6FF};

    /**
     * Without a matching owner only the tabs and ownership toggle are shown.
     */
    private void accessWidgets() {
        ownership(30, 111, 266);
        var o = owner();
        if (o == null) return;
        boolean manage = o.manageable() && !pending;
        // A blank buffer means nothing was typed, so the owner's current name is shown instead.
        name = field(30, 156, 196, nameValue.isBlank() ? o.name() : nameValue,
                64, "field.name", manage);
        button(232, 156, 64, 20, "rename", AtlasSkin.Style.PANEL, manage,
                "rename.tip", () -> policy("name", "", "", name.getValue(), false))
                .size(12);
        // The owner colour is masked to 24 bits and printed as #RRGGBB; for example 0xFF63D8FF
        // becomes #63D8FF.
        color = field(30, 228, 90, colorValue.isBlank() ?
                String.format(Locale.ROOT, "#%06X", o.color() & 0xFFFFFF) :
                colorValue, 7, "field.color", manage);
        button(125, 228, 48, 20, "color", AtlasSkin.Style.PANEL, manage,
                "color.tip", () -> policy("color", "", "", color.getValue(), false))
                .size(11);
        // Swatches sit 33 pixels apart; clicking one fills the colour field and sends the change
        // at once.
        for (int i = 0; i < SWATCHES.length; i++) {
            int value = SWATCHES[i];
            String hex = String.format(Locale.ROOT, "#%06X", value);
            button(30 + i * 33, 202, 18, 18, "color", AtlasSkin.Style.SWATCH,
                    manage, "color.tip", () -> { color.setValue(hex); policy("color", "", "", hex, false); })
                    .colour(value).chosen(() -> previewColor() == value)
                    .setMessage(Component.literal(AtlasSkin.tr("color.swatch", hex)));
        }
        button(30, 300, 130, 18, "trust.members", AtlasSkin.Style.SEGMENT,
                manage, "trust.tip", () -> {
                    fullAccessList = false;
                    policyScroll = 0;
                    build();
                }).chosen(() -> !fullAccessList).size(10);
        button(163, 300, 133, 18, "trust.full", AtlasSkin.Style.SEGMENT,
                manage, "grant.tip", () -> {
                    fullAccessList = true;
                    policyScroll = 0;
                    build();
                }).chosen(() -> fullAccessList).size(10);
        trust = field(30, 275, 196, trustValue, 64, "field.trust", manage);
        button(232, 275, 64, 20, fullAccessList ? "grant" : "trust",
                AtlasSkin.Style.PANEL, manage, fullAccessList ? "grant.tip" : "trust.tip",
                () -> policy(fullAccessList ? "grant" : "trust",
                        "", "", trust.getValue(), true)).size(12);
        var list = accessList();
        // Seven rows of 22 pixels are visible, so with 10 entries the scroll stops at 66, three
        // rows down; with seven or fewer it stays 0.
        policyScroll = Math.clamp(policyScroll, 0, Math.max(0, (list.size() - 7) * 22));
        // Index of the first visible entry; rows are placed relative to it.
        int first = policyScroll / 22;
        for (int i = first; i < Math.min(first + 7, list.size()); i++) {
            var id = list.get(i);
            String message = AtlasSkin.tr("remove.id", shortId(id));
            // Removal runs against whichever list is shown: revoke for full access, untrust for
            // trusted members.
            var remove = button(30, 325 + (i - first) * 22, 266, 18, "remove",
                    AtlasSkin.Style.PANEL, manage, "remove.tip",
                    () -> policy(fullAccessList ? "revoke" : "untrust",
                            "", "", id, false));
            remove.shows(message).setMessage(Component.literal(message));
        }
        for (int i = 0; i < PERMISSIONS.length; i++) {
            String permission = PERMISSIONS[i];
            int row = 158 + i * 28;
            // In the selected scope the visitor column shows the value shared by every selected
            // chunk and can only be changed when chunkAccessEnabled() holds; member switches are
            // then locked.
            addSwitch(756, row, "visitors", selectedAccess ?
                            selectedPublicPermissions() : o.publicPermissions(),
                    "public", permission, manage && (!selectedAccess || chunkAccessEnabled()));
            addSwitch(856, row, "members", o.memberPermissions(), "members", permission,
                    manage && !selectedAccess);
        }
        for (int i = 0; i < ENVIRONMENT.length; i++) {
            String permission = ENVIRONMENT[i];
            // Environment switches start at x 420 and step 118.4 pixels, rounded: 420, 538, 657
            // and so on.
            addSwitch(340 + Math.round(i * 118.4f) + 80, 385, "environment",
                    o.environmentPermissions(), "environment", permission, manage && !selectedAccess);
        }
        button(340, 420, 184, 20, "scope.all", AtlasSkin.Style.SEGMENT, !pending,
                "scope.all.tip", () -> {
                    selectedAccess = false;
                    build();
                }).chosen(() -> !selectedAccess).size(12);
        button(530, 420, 184, 20, "scope.selected", AtlasSkin.Style.SEGMENT, !pending,
                "selected.edit.tip", () -> {
                    selectedAccess = true;
                    build();
                }).chosen(() -> selectedAccess).size(12);
        // The chunk-only public, private and reset buttons exist only in the selected-chunks
        // scope.
        if (!selectedAccess) return;
        button(340, 469, 184, 20, "selected.public", AtlasSkin.Style.PANEL,
                chunkAccessEnabled(), "selected.public.tip",
                () -> chunkPolicy("chunk_public", "", true)).size(12);
        button(530, 469, 184, 20, "selected.private", AtlasSkin.Style.PANEL,
                chunkAccessEnabled(), "selected.private.tip",
                () -> chunkPolicy("chunk_public", "", false)).size(12);
        button(720, 469, 204, 20, "selected.reset", AtlasSkin.Style.PANEL,
                chunkAccessEnabled(), "selected.reset.tip",
                () -> chunkPolicy("chunk_reset", "", false)).size(12);
    }

    /**
     * The switch reads its state from the map each time it is drawn and sends the opposite of the
     * current value; visitor switches in the selected scope go through chunkPolicy(), all others
     * through policy().
     */
    private void addSwitch(int x, int y, String scope, Map<String, Boolean> values,
                           String scopeKey, String permission, boolean enabled) {
        var label = AtlasSkin.tr(scope) + " · " + AtlasSkin.tr("rule." + permission);
        var control = new AtlasSkin.Switch(x, y, label,
                () -> Boolean.TRUE.equals(values.get(permission)),
                () -> {
                    if (selectedAccess && scopeKey.equals("public"))
                        chunkPolicy("chunk_permission", permission,
                                !Boolean.TRUE.equals(values.get(permission)));
                    else
                        policy("permission", scopeKey, permission, "",
                                !Boolean.TRUE.equals(values.get(permission)));
                });
        control.active = enabled;
        control.setTooltip(Tooltip.create(Component.literal(
                AtlasSkin.tr("rule." + permission + ".tip"))));
        addRenderableWidget(control);
    }

    List<String> accessList() {
        var o = owner();
        if (o == null) return List.of();
        // Full access may be null in the snapshot and is then treated as empty; trusted members
        // are used as-is.
        return fullAccessList ? o.fullAccess() == null ? List.of() : o.fullAccess() : o.trusted();
    }

    /**
     * True only when every selected chunk (at most 256) is a non-admin, manageable claim of the
     * current owner in the current mode.
     */
    boolean chunkAccessEnabled() {
        var o = owner();
        if (o == null || !o.manageable() || pending || !selection ||
                selectionCount() > 256) return false;
        for (int x = Math.min(sx, ex); x <= Math.max(sx, ex); x++)
            for (int z = Math.min(sz, ez); z <= Math.max(sz, ez); z++) {
                var claim = at(x, z);
                if (!insideView(x, z) || claim == null || claim.admin() ||
                        !claim.manageable() || claim.team() != team ||
                        !claim.owner().equals(o.id())) return false;
            }
        return true;
    }

    // A permission counts as public only when every selected chunk grants it.
    Map<String, Boolean> selectedPublicPermissions() {
        var values = new HashMap<String, Boolean>();
        var o = owner();
        if (o == null || !selection || selectionCount() > 256)
            return values;
        for (var permission : PERMISSIONS) {
            boolean every = true;
            for (int x = Math.min(sx, ex); x <= Math.max(sx, ex); x++)
                for (int z = Math.min(sz, ez); z <= Math.max(sz, ez); z++) {
                    var claim = at(x, z);
                    every &= claim != null && Boolean.TRUE.equals(claim.publicPermissions() == null
                            ? o.publicPermissions().get(permission)
                            : claim.publicPermissions().getOrDefault(permission,
                            o.publicPermissions().get(permission)));
                }
            values.put(permission, every);
        }
        return values;
    }

    /**
     * Sends a per-chunk change with scope "public" for the selected rectangle and waits like other
     * requests.
     */
    private void chunkPolicy(String action, String permission, boolean value) {
        if (!chunkAccessEnabled()) return;
        pending = true;
        pendingAt = Util.getMillis();
        ChunksNetwork.request(new ClaimsAction(action, dimension, sx, sz, ex, ez, team,
                "public", permission, "", value));
        build();
    }

    /**
     * Colour shown as selected: the typed text (or buffer) parsed as hex without '#', for example
     * "#77DCFF" gives 0x77DCFF; unparsable text falls back to the owner's colour, or ICE with no
     * owner.
     */
    int previewColor() {
        try {
            return Integer.parseInt((color == null ? colorValue : color.getValue())
                    .replace("#", ""), 16) & 0xFFFFFF;
        } catch (NumberFormatException ignored) {
            return owner() == null ? AtlasSkin.ICE : owner().color();
        }
    }

    /**
     * Ids up to 22 characters are kept; longer ones keep the first 8 and last 4 around an
     * ellipsis.
     */
    static String shortId(String id) {
        return id.length() <= 22 ? id : id.substring(0, 8) + "…" + id.substring(id.length() - 4);
    }

    /**
     * Owner-wide change, so the coordinates are zero; ignored while pending or when the owner
     * cannot be managed.
     */
    private void policy(String action, String scope, String key, String value, boolean enabled) {
        if (owner() == null || !owner().manageable() || pending) return;
        pending = true;
        pendingAt = Util.getMillis();
        ChunksNetwork.request(new ClaimsAction(action, dimension, 0, 0, 0, 0, team,
                scope, key, value, enabled));
        build();
    }

    /**
     * Jumps to the player's chunk and current dimension, dropping the selection and forcing a
     * fresh view.
     */
    private void recenter() {
        if (minecraft.player == null || minecraft.level == null) return;
        dimension = minecraft.level.dimension().location().toString();
        centerX = minecraft.player.chunkPosition().x + 0.5;
        centerZ = minecraft.player.chunkPosition().z + 0.5;
        selection = false;
        refreshIndex();
        build();
        request(true);
    }

    /**
     * Returns true only when the viewed dimension was switched to the player's, after resetting
     * every selection, pending and animation state tied to the old one.
     */
    private boolean syncDimension() {
        if (minecraft.player == null || minecraft.level == null) return false;
        var next = minecraft.level.dimension().location().toString();
        if (next.equals(playerDimension)) return false;
        // The first sync keeps the dimension the screen was opened at; later ones follow the player.
        boolean opened = playerDimension == null && !dimension.isEmpty();
        playerDimension = next;
        if (opened || next.equals(dimension)) return false;
        dimension = next;
        centerX = minecraft.player.chunkPosition().x + 0.5;
        centerZ = minecraft.player.chunkPosition().z + 0.5;
        claimChoice = false;
        landReady = false;
        pending = false;
        panning = false;
        selecting = false;
        selection = false;
        freshClaim = null;
        pendingClaim = null;
        viewKey = "";
        refreshIndex();
        return true;
    }

    /**
     * Chunks needed to cover half the longer map side plus one for the edge, limited to 1 through
     * 64; for example 600 pixels at 24 per chunk gives ceil(12.5)+1 = 14.
     */
    private int viewRadius() {
        return Math.clamp((int) Math.ceil(Math.max(mapW, mapH) / cell / 2) + 1,
                1, 64);
    }

    /**
     * Requests claims and terrain for the square around the floored centre; an unforced call skips
     * the request when nothing in the key changed.
     */
    private void request(boolean force) {
        if (dimension.isEmpty()) return;
        int x = (int) Math.floor(centerX);
        int z = (int) Math.floor(centerZ);
        int radius = viewRadius();
        var key = dimension + ":" + x + ":" + z + ":" + radius;
        if (!force && key.equals(viewKey)) return;
        viewKey = key;
        ChunksClient.requestView(dimension, x, z, radius);
        ChunksClient.terrainRequester.accept(new ChunksClient.TerrainView(dimension, x, z, radius));
    }

    /**
     * Claims of other dimensions in the snapshot are left out, then territories are rebuilt from
     * the new index.
     */
    private void refreshIndex() {
        claims.clear();
        var s = state();
        if (s != null && s.dimension().equals(dimension))
            for (var claim : s.claims()) claims.put(key(claim.x(), claim.z()), claim);
        territories = AtlasPresentation.territories(claims);
    }

    @Override
    public void tick() {
        // A dimension change is handled first so the rest of the tick works on the new dimension.
        if (syncDimension()) {
            build();
            request(true);
        }
        ticks++;
        var current = state();
        // Terrain for this dimension starts the land fade-in once.
        if (!landReady && ChunksClient.terrain != null &&
                ChunksClient.terrain.view().dimension().equals(dimension)) {
            landReady = true;
            landAt = Util.getMillis();
        }
        // A new snapshot arrived: reindex, then settle any pending request against it.
        if (current != null && observed != ChunksClient.receivedSnapshots) {
            observed = ChunksClient.receivedSnapshots;
            refreshIndex();
            boolean wasPending = pending;
            // The dialog is closed if operator rights were lost.
            if (claimChoice && !operator()) claimChoice = false;
            if (pendingClaim != null && pendingClaim.confirmed(current.revision(),
                    current.dimension(), claims)) {
                freshClaim = pendingClaim;
                pendingClaim = null;
                claimAt = Util.getMillis();
                pending = false;
            } else if (!current.message().isBlank()) {
                pending = false;
                pendingClaim = null;
            }
            // Owners are compared as JSON; the map tab, the selected scope and a change in pending
            // always rebuild, since their enabled states depend on the claims.
            var owners = ChunksNetwork.JSON.toJson(current.owners());
            if (!owners.equals(ownerFingerprint) || tab == 0 ||
                    selectedAccess || wasPending != pending) {
                ownerFingerprint = owners;
                build();
            }
        }
        // A request without an answer within 12000 ms is dropped, a timeout status shown and the
        // view requested again.
        if (pending && Util.getMillis() - pendingAt > 12000) {
            pending = false;
            pendingClaim = null;
            ChunksClient.lastMessage = AtlasSkin.tr("status.timeout");
            build();
            request(true);
        }
        // Records when the status text last changed.
        if (!statusRaw.equals(ChunksClient.lastMessage)) {
            statusRaw = ChunksClient.lastMessage;
            statusAt = Util.getMillis();
        }
        // Every 40 ticks the view is refreshed, except during a drag.
        if (ticks % 40 == 0 && !selecting && !panning) request(true);
    }

    int claimed() {
        var s = state();
        return s == null ? 0 : team ? s.limits().teamClaims() : s.limits().personalClaims();
    }

    /**
     * Chunk coordinate to canvas pixel; with centre 10.5 and 24 pixels per chunk, chunk 12 lands
     * 36 pixels right of the map centre.
     */
    double screenX(double chunk) {
        return mapX + mapW / 2.0 + (chunk - centerX) * cell;
    }

    double screenZ(double chunk) {
        return mapY + mapH / 2.0 + (chunk - centerZ) * cell;
    }

    /**
     * Inverse of screenX, floored to the chunk under the pixel; 36 pixels right of centre at
     * centre 10.5 gives floor(12.0) = 12.
     */
    int chunkX(double mouse) {
        return (int) Math.floor(centerX + (mouse - mapX - mapW / 2.0) / cell);
    }

    int chunkZ(double mouse) {
        return (int) Math.floor(centerZ + (mouse - mapY - mapH / 2.0) / cell);
    }

    boolean inMap(double mouseX, double mouseY) {
        return tab == 0 && mouseX >= mapX && mouseX < mapX + mapW &&
                mouseY >= mapY && mouseY < mapY + mapH;
    }

    /**
     * Inclusive area of the rectangle, computed in long and capped at Integer.MAX_VALUE; a 3 by 4
     * selection counts 12, no selection counts 0.
     */
    public int selectionCount() {
        return selection ? (int) Math.min(Integer.MAX_VALUE,
                (Math.abs((long) sx - ex) + 1) * (Math.abs((long) sz - ez) + 1)) : 0;
    }

    /**
     * Bounds of the map converted to real screen pixels through the fit.
     */
    public int[] mapBounds() {
        return fit.bounds(mapX, mapY, mapW, mapH);
    }

    public int[] widgetBounds(AbstractWidget widget) {
        return fit.bounds(widget.getX(), widget.getY(), widget.getWidth(), widget.getHeight());
    }

    /**
     * Replaces the selection with the given corners and closes the claim dialog.
     */
    public void selectChunks(int firstX, int firstZ, int secondX, int secondZ) {
        claimChoice = false;
        sx = firstX;
        sz = firstZ;
        ex = secondX;
        ez = secondZ;
        selection = true;
        build();
    }

    /**
     * Hit test in canvas coordinates against visible widgets, disabled ones included, so clicking
     * a disabled button does not start a selection.
     */
    private boolean overControl(double mouseX, double mouseY) {
        for (var child : children())
            if (child instanceof AbstractWidget widget && widget.visible && mouseX >= widget.getX() && mouseY >= widget.getY()
                    && mouseX < widget.getX() + widget.getWidth() && mouseY < widget.getY() + widget.getHeight()) return true;
        return false;
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        // Everything below uses canvas coordinates, and the base class receives them too so
        // widgets see their own layout space.
        double x = fit.localX(mouseX);
        double y = fit.localY(mouseY);
        if (overControl(x, y)) {
            boolean handled = super.mouseClicked(x, y, button);
            // The click may have rebuilt the widgets; move focus to the new twin of the old widget.
            if (getFocused() instanceof AbstractWidget widget && !children().contains(widget)) {
                var message = widget.getMessage().getString();
                setFocused(null);
                for (var child : children())
                    if (child instanceof AbstractWidget replacement && replacement.active &&
                            replacement.getMessage().getString().equals(message)) {
                        setFocused(replacement);
                        break;
                    }
            }
            return handled;
        }
        // Outside its buttons the dialog swallows clicks so the map behind it cannot be used.
        if (claimChoice) return true;
        if (inMap(x, y)) {
            // Left click starts a one-chunk selection at the clicked chunk.
            if (button == 0) {
                sx = ex = chunkX(x);
                sz = ez = chunkZ(y);
                selecting = true;
                selection = true;
                setFocused(null);
                build();
                return true;
            }
            // Right or middle button pans; the start point is kept for computing deltas.
            if (button == 1 || button == 2) {
                panning = true;
                dragX = x;
                dragY = y;
                setFocused(null);
                return true;
            }
        }
        return super.mouseClicked(x, y, button);
    }

    @Override
    public boolean mouseDragged(double mouseX, double mouseY, int button, double dx, double dy) {
        if (claimChoice) return true;
        double x = fit.localX(mouseX);
        double y = fit.localY(mouseY);
        if (selecting && button == 0) {
            // The moving corner stays within 15 chunks of the start, so a drag covers at most 31
            // by 31 chunks.
            ex = Math.clamp(chunkX(x), sx - 15, sx + 15);
            ez = Math.clamp(chunkZ(y), sz - 15, sz + 15);
            build();
            return true;
        }
        if (panning) {
            // Pixel movement is divided by cell to move the centre in chunks, opposite to the drag
            // so the map follows the cursor.
            centerX = Math.clamp(centerX - (x - dragX) / cell,
                    -1.874999E6, 1.874999E6);
            centerZ = Math.clamp(centerZ - (y - dragY) / cell,
                    -1.874999E6, 1.874999E6);
            dragX = x;
            dragY = y;
            return true;
        }
        // Drag deltas are scaled to canvas units like the position.
        return super.mouseDragged(x, y, button, dx / fit.scale(), dy / fit.scale());
    }

    @Override
    public boolean mouseReleased(double mouseX, double mouseY, int button) {
        if (claimChoice) {
            super.mouseReleased(fit.localX(mouseX), fit.localY(mouseY), button);
            return true;
        }
        // Ending a drag rebuilds for the new selection and requests the view only if it changed.
        if (selecting || panning) {
            panning = false;
            selecting = false;
            build();
            request(false);
            return true;
        }
        return super.mouseReleased(fit.localX(mouseX), fit.localY(mouseY), button);
    }

    // Zooms around the given point so the chunk under it stays in place.
    private void zoom(double rotation, double mouseX, double mouseY) {
        // Positive rotation zooms in by a factor of 1.2 per step; for example at 24 pixels per
        // chunk one step gives 28.8, then the centre is moved so the chunk under the point is
        // unchanged.
        double chunkUnderX = centerX + (mouseX - mapX - mapW / 2.0) / cell;
        double chunkUnderZ = centerZ + (mouseY - mapY - mapH / 2.0) / cell;
        cell = Math.clamp(cell * Math.pow(1.2, rotation), minimumCell(), 64.0);
        centerX = chunkUnderX - (mouseX - mapX - mapW / 2.0) / cell;
        centerZ = chunkUnderZ - (mouseY - mapY - mapH / 2.0) / cell;
        build();
        request(false);
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double horizontal, double vertical) {
        if (claimChoice) return true;
        double x = fit.localX(mouseX);
        double y = fit.localY(mouseY);
        // Wheel over the access list moves one row per notch; the upper bound is applied when
        // build() calls accessWidgets().
        if (tab == 1 && x < 310 && y >= 303 && y < 490) {
            policyScroll = Math.max(0, policyScroll - (int) Math.signum(vertical) * 22);
            build();
            return true;
        }
        if (inMap(x, y)) {
            zoom(vertical, x, y);
            return true;
        }
        return super.mouseScrolled(x, y, horizontal, vertical);
    }

    @Override
    public boolean keyPressed(int key, int scan, int modifiers) {
        // While the dialog is open, Escape cancels it and other keys go only to its buttons.
        if (claimChoice) {
            if (key == GLFW.GLFW_KEY_ESCAPE) cancelClaimChoice();
            else super.keyPressed(key, scan, modifiers);
            return true;
        }
        // A focused text field gets keys first, so C and arrow keys type instead of moving the
        // map.
        if (getFocused() instanceof EditBox) return super.keyPressed(key, scan, modifiers);
        if (key == GLFW.GLFW_KEY_C) {
            recenter();
            return true;
        }
        // With nothing focused, arrow keys move the view one chunk.
        if (getFocused() == null &&
                (key == GLFW.GLFW_KEY_LEFT || key == GLFW.GLFW_KEY_RIGHT ||
                        key == GLFW.GLFW_KEY_UP || key == GLFW.GLFW_KEY_DOWN)) {
            centerX += key == GLFW.GLFW_KEY_LEFT ? -1 : key == GLFW.GLFW_KEY_RIGHT ? 1 : 0;
            centerZ += key == GLFW.GLFW_KEY_UP ? -1 : key == GLFW.GLFW_KEY_DOWN ? 1 : 0;
            request(false);
            return true;
        }
        // Enter claims the selection on the map tab, or opens the dialog for operators.
        if (key == GLFW.GLFW_KEY_ENTER && tab == 0 && getFocused() == null) {
            if (actionEnabled("claim")) performAction("claim");
            return true;
        }
        // Escape first clears a selection; only a second press reaches the default close.
        if (key == GLFW.GLFW_KEY_ESCAPE && selection) {
            selection = false;
            build();
            return true;
        }
        return super.keyPressed(key, scan, modifiers);
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // The mouse is mapped to canvas pixels and truncated for the renderer and widgets.
        int x = (int) fit.localX(mouseX);
        int y = (int) fit.localY(mouseY);
        AtlasRenderer.backdrop(graphics, width, height);
        // Smoothing uses the combined fit and GUI scale, the real size of one canvas pixel.
        QuestStyleSettings.smooth(graphics,
                fit.scale() * (float) minecraft.getWindow().getGuiScale(),
                () -> renderAtlas(graphics, x, y, partialTick));
    }

    private void renderAtlas(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        var pose = graphics.pose();
        pose.pushPose();
        try {
            // The canvas is drawn scaled and offset by the fit; the finally block pops the pose
            // even if a renderer throws.
            pose.translate(fit.x(), fit.y(), 0);
            pose.scale(fit.scale(), fit.scale(), 1);
            AtlasRenderer.render(graphics, this, mouseX, mouseY);
            if (claimChoice) AtlasRenderer.claimChoice(graphics, this);
            // Staggered fade-in: map controls first, then the side panel from top to bottom.
            for (var child : children()) {
                if (!(child instanceof AbstractWidget widget)) continue;
                // Reveal start in seconds: 0.4 for controls over the map, 0.8 plus 1 ms per pixel
                // below the map top for the side panel, otherwise 0; each fades over 0.25 s.
                boolean map = tab == 0 && widget.getX() < sideX &&
                        widget.getY() > mapY && widget.getY() < mapY + mapH;
                float reveal = widget.getY() > mapY + mapH ? 0 : map ? .4f :
                        widget.getX() >= sideX ? 0.8f + (widget.getY() - mapY) / 1000f : 0;
                widget.setAlpha(claimChoice ? 1 : AtlasPresentation.smooth(opening(), reveal, reveal + .25));
            }
            // Widgets are drawn after the atlas so they sit above it.
            super.render(graphics, mouseX, mouseY, partialTick);
            if (claimChoice) return;
            // The chunk tooltip shows only over bare map while not dragging.
            if (inMap(mouseX, mouseY) && !overControl(mouseX, mouseY) &&
                    !panning && !selecting) AtlasRenderer.tooltip(graphics, this, mouseX, mouseY);
        } finally {
            pose.popPose();
        }
    }

    /**
     * Left empty because render() draws its own backdrop.
     */
    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
