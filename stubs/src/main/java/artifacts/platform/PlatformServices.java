// Stand-in for Artifacts: the platform helper, here only the per-player swim data (none kept here).
package artifacts.platform;

import net.minecraft.world.entity.player.Player;

public final class PlatformServices {
    private static final PlatformHelper HELPER = new PlatformHelper();

    private PlatformServices() {}

    public static PlatformHelper getPlatformHelper() { return HELPER; }

    public static final class PlatformHelper {
        public Object getSwimData(Player player) { return null; }
    }
}
