// Stand-in for Tensura: entity events raised by skills (drain, tame, possession, movement, travel) that listeners may interrupt; each names the target first, then the entity acting on it.
package io.github.manasmods.tensura.event;

import dev.architectury.event.Event;
import dev.architectury.event.EventFactory;
import dev.architectury.event.EventResult;
import java.util.function.Supplier;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

public final class TensuraEntityEvents {
    private TensuraEntityEvents() {}

    public static final Event<EnergyDrain> ENERGY_DRAIN_EVENT = EventFactory.createEventResult(EnergyDrain.class);
    public static final Event<ForceTame> FORCE_TAME_EVENT = EventFactory.createEventResult(ForceTame.class);
    public static final Event<Possession> POSSESSION_EVENT = EventFactory.createEventResult(Possession.class);
    public static final Event<ForceMovement> FORCE_MOVEMENT_EVENT = EventFactory.createEventResult(ForceMovement.class);
    public static final Event<InstantTransmission> INSTANT_TRANSMISSION_EVENT = EventFactory.createEventResult(InstantTransmission.class);
    public static final Event<DimensionTravel> DIMENSION_TRAVEL_EVENT = EventFactory.createEventResult(DimensionTravel.class);

    @FunctionalInterface
    public interface EnergyDrain { EventResult drain(Entity target, Entity drainer, double amount, double drained, Object skill, Object instance); }
    @FunctionalInterface
    public interface ForceTame { EventResult tame(Entity target, Entity tamer, boolean hostile); }
    @FunctionalInterface
    public interface Possession { EventResult possess(Entity target, Entity possessor); }
    @FunctionalInterface
    public interface ForceMovement { EventResult move(Entity target, Entity mover, Object skill, Supplier<Vec3> destination); }
    @FunctionalInterface
    public interface InstantTransmission { EventResult transmit(Entity target, Entity warper, Supplier<Vec3> destination, Object type); }
    @FunctionalInterface
    public interface DimensionTravel { EventResult travel(Entity target, Entity warper, Object dimension); }
}
