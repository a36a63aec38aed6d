// Stand-in for NeoForge: the mod-bus event on which mods register their ticket controllers.
package net.neoforged.neoforge.common.world.chunk;

import net.neoforged.bus.api.Event;

public class RegisterTicketControllersEvent extends Event {
    public void register(TicketController controller) { ForcedChunkManager.register(controller); }
}
