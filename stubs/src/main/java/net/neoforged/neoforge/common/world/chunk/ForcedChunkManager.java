// Stand-in for NeoForge: keeps per level the chunks forced by each registered ticket controller and owner.
package net.neoforged.neoforge.common.world.chunk;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;

public final class ForcedChunkManager {
    /** One ticket: a ticking and a non-ticking ticket on the same chunk are distinct. */
    public record Forced(ResourceLocation controller, UUID owner, int chunkX, int chunkZ, boolean ticking) {}

    private static final Map<ResourceLocation, TicketController> CONTROLLERS = new LinkedHashMap<>();
    private static final Map<ServerLevel, Set<Forced>> TICKETS = new LinkedHashMap<>();

    private ForcedChunkManager() {}

    static void register(TicketController controller) { CONTROLLERS.put(controller.id(), controller); }

    static boolean forceChunk(ServerLevel level, TicketController controller, UUID owner, int x, int z, boolean add, boolean ticking) {
        if (CONTROLLERS.get(controller.id()) != controller) throw new IllegalStateException("Ticket controller " + controller.id() + " is not registered");
        Forced ticket = new Forced(controller.id(), owner, x, z, ticking);
        Set<Forced> set = TICKETS.computeIfAbsent(level, l -> new LinkedHashSet<>());
        return add ? set.add(ticket) : set.remove(ticket);
    }

    /** The tickets held in the level, in the order they were added. */
    public static List<Forced> forced(ServerLevel level) { return List.copyOf(TICKETS.getOrDefault(level, Set.of())); }

    /** Runs each registered controller's validation callback for the level. */
    public static void validate(ServerLevel level) {
        for (TicketController c : CONTROLLERS.values()) c.callback().validateTickets(level, new TicketHelper(level, c.id()));
    }

    /** Forgets every ticket (server stop); registered controllers stay. */
    public static void clear() { TICKETS.clear(); }

    static Map<UUID, List<Forced>> byOwner(ServerLevel level, ResourceLocation controller) {
        return forced(level).stream().filter(f -> f.controller().equals(controller))
                .collect(Collectors.groupingBy(Forced::owner, LinkedHashMap::new, Collectors.toList()));
    }

    static void removeAll(ServerLevel level, ResourceLocation controller, UUID owner) {
        Set<Forced> set = TICKETS.get(level);
        if (set != null) set.removeIf(f -> f.controller().equals(controller) && f.owner().equals(owner));
    }
}
