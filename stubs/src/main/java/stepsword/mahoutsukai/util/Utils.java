// Stand-in for Mahou Tsukai: each living entity's mahou state (only the Borrowed Authority hit flag), found by name.
package stepsword.mahoutsukai.util;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.LivingEntity;

public final class Utils {
    private static final Map<LivingEntity, Mahou> STATES = Collections.synchronizedMap(new WeakHashMap<>());

    private Utils() {}

    public static Mahou getLivingMahou(LivingEntity entity) { return STATES.computeIfAbsent(entity, e -> new Mahou()); }

    public static final class Mahou {
        private boolean authorityHit;

        public boolean getAuthorityHit() { return authorityHit; }
        public void setAuthorityHit(boolean hit) { authorityHit = hit; }
    }
}
