// Stand-in for the tensurateams mod: posted on the game bus once the server's teams are loaded.
package com.chad.tensurateams.api;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public class TeamsReadyEvent extends Event {
    private final MinecraftServer server;

    public TeamsReadyEvent(MinecraftServer server) { this.server = server; }

    public MinecraftServer server() { return server; }
}
