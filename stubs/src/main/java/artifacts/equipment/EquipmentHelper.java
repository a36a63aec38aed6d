// Stand-in for Artifacts: the artifacts an entity wears (tests fill the per-entity list).
package artifacts.equipment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Consumer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

public final class EquipmentHelper {
    private static final Map<LivingEntity, List<ItemStack>> EQUIPMENT = Collections.synchronizedMap(new WeakHashMap<>());

    private EquipmentHelper() {}

    /** The mutable list of stacks the entity wears. */
    public static List<ItemStack> equipment(LivingEntity entity) { return EQUIPMENT.computeIfAbsent(entity, e -> new ArrayList<>()); }

    public static void iterateEquipment(LivingEntity entity, Consumer<ItemStack> action) { List.copyOf(equipment(entity)).forEach(action); }
}
