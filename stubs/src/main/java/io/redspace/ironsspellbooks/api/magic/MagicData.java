// Stand-in for Iron's Spells: a player's casting state.
package io.redspace.ironsspellbooks.api.magic;

import net.minecraft.world.entity.player.Player;

public class MagicData {
    public boolean casting;

    public static MagicData getPlayerMagicData(Player player) { return new MagicData(); }
    public boolean isCasting() { return casting; }
    public void resetCastingState() { casting = false; }
}
