// Stand-in for Minecraft: the client's own player.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    /** Messages shown to this player, in order. */
    public final List<Message> clientMessages = new CopyOnWriteArrayList<>();

    public LocalPlayer(ClientLevel level, GameProfile profile) { super(level, profile); }

    public void displayClientMessage(Component text, boolean actionBar) { clientMessages.add(new Message(text, actionBar)); }

    public record Message(Component text, boolean actionBar) {}
}
