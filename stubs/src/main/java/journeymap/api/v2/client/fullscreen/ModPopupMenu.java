// Stand-in for JourneyMap: the items a mod adds to the fullscreen map's popup menu.
package journeymap.api.v2.client.fullscreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.core.BlockPos;

public class ModPopupMenu {
    private record Item(String label, Consumer<BlockPos> action) {}

    private final List<Item> items = new ArrayList<>();

    public ModPopupMenu addMenuItem(String label, Consumer<BlockPos> action) {
        items.add(new Item(label, action));
        return this;
    }

    public List<String> labels() { return items.stream().map(Item::label).toList(); }

    /** Runs the first item with this label at the clicked block; false if there is none. */
    public boolean run(String label, BlockPos pos) {
        for (Item item : items) if (item.label().equals(label)) { item.action().accept(pos); return true; }
        return false;
    }
}
