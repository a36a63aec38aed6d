// Stand-in for Artifacts: its item data component types (ticking abilities, piglin-loved).
package artifacts.registry;

import java.util.Set;
import java.util.function.Supplier;
import net.minecraft.core.component.DataComponentType;

public final class ModDataComponents {
    private ModDataComponents() {}

    private static final DataComponentType<Object> TICKING = new DataComponentType<>(), PIGLIN = new DataComponentType<>();
    /** The component type a ticking ability sits under on an ItemStack. */
    public static final Supplier<DataComponentType<Object>> TICKING_ABILITY = () -> TICKING;
    public static final Set<Supplier<? extends DataComponentType<?>>> TICKING_COMPONENTS = Set.of(TICKING_ABILITY);
    public static final Supplier<DataComponentType<Object>> PIGLIN_LOVED = () -> PIGLIN;
}
