// Stand-in for Minecraft: the attributes every living entity has here.
package net.minecraft.world.entity.ai.attributes;

import java.util.List;
import net.minecraft.core.Holder;

public final class Attributes {
    public static final Holder<Attribute> MAX_HEALTH = Holder.direct(new Attribute(20)), MOVEMENT_SPEED = Holder.direct(new Attribute(0.7)),
            STEP_HEIGHT = Holder.direct(new Attribute(0.6)), GRAVITY = Holder.direct(new Attribute(0.08));
    /**
     * Only four attributes, unlike Minecraft's full set.
     */
    public static final List<Holder<Attribute>> ALL = List.of(MAX_HEALTH, MOVEMENT_SPEED, STEP_HEIGHT, GRAVITY);

    private Attributes() {}
}
