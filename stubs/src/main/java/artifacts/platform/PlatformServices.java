// Stand-in for Artifacts: the platform helper, here only the per-player swim data (set by tests or the host).
package artifacts.platform;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.world.entity.player.Player;

public final class PlatformServices {
    private static final PlatformHelper HELPER = new PlatformHelper();

    private PlatformServices() {}

    public static PlatformHelper getPlatformHelper() { return HELPER; }

    public static final class PlatformHelper {
        private final Map<Player, Object> swimData = Collections.synchronizedMap(new WeakHashMap<>());

        public Object getSwimData(Player player) { return swimData.get(player); }

        public void setSwimData(Player player, Object data) { swimData.put(player, data); }
    }
}
