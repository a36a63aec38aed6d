// Stand-in for NeoForge: the mod-bus event that registers key mappings.
package net.neoforged.neoforge.client.event;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    /** Makes the mapping receive KeyMapping.press. */
    public void register(KeyMapping mapping) { KeyMapping.REGISTERED.add(mapping); }
}
