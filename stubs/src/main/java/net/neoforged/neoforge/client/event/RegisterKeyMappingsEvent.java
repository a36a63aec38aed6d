// Stand-in for NeoForge: the mod-bus event that registers key mappings.
package net.neoforged.neoforge.client.event;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    public final List<KeyMapping> mappings = new ArrayList<>();

    /** Keeps the mapping and makes it receive KeyMapping.press. */
    public void register(KeyMapping mapping) {
        mappings.add(mapping);
        KeyMapping.REGISTERED.add(mapping);
    }
}
