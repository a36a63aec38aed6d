// Stand-in for Artifacts: an item ability that ticks while worn and is told when it is taken off.
package artifacts.component.ability;

import net.minecraft.world.entity.LivingEntity;

public interface TickingAbility {
    void onUnequip(LivingEntity entity);
}
