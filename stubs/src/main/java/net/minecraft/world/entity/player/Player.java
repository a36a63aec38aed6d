// Stand-in for Minecraft: a player with its profile, abilities and game mode.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;

public class Player extends LivingEntity {
    private final GameProfile profile;
    private final Abilities abilities = new Abilities();
    private GameType gameType = GameType.SURVIVAL;

    public Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        uuid = profile.getId();
    }

    public GameProfile getGameProfile() { return profile; }
    public Abilities getAbilities() { return abilities; }
    public void onUpdateAbilities() {}

    /** Switches the game mode and sets the flight it grants, as the game does. */
    public boolean setGameMode(GameType type) {
        if (type == gameType) return false;
        gameType = type;
        type.updatePlayerAbilities(abilities);
        return true;
    }
    public boolean isCreative() { return gameType == GameType.CREATIVE; }
    public boolean isSpectator() { return gameType == GameType.SPECTATOR; }
}
