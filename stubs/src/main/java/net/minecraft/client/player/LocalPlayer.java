// Stand-in for Minecraft: the client's own player; keeps the messages shown to it (the host prints them).
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    public final List<Component> messages = new CopyOnWriteArrayList<>();

    /** Kept for the host to print, chat and action bar alike (no HUD here). */
    public void displayClientMessage(Component text, boolean actionBar) { messages.add(text); }
}
