/*
 * NeoForge bus event that carries the running MinecraftServer, exposed through server().
 */
package com.chad.tensurachunks.api;

import net.minecraft.server.MinecraftServer;
import net.neoforged.bus.api.Event;

public final class ClaimsReadyEvent extends Event {
  private final MinecraftServer server;
  public ClaimsReadyEvent(MinecraftServer server) { this.server = server; }
  public MinecraftServer server() { return server; }
}
