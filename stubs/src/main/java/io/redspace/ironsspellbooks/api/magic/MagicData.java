// Stand-in for Iron's Spells: a player's casting state (never casting here).
package io.redspace.ironsspellbooks.api.magic;

import net.minecraft.world.entity.player.Player;

public class MagicData {
    public static MagicData getPlayerMagicData(Player player) { return new MagicData(); }
    public boolean isCasting() { return false; }
    public void resetCastingState() {}
}
