// Stand-in for Minecraft: a server player's block breaking and using (mixin target, type only).
package net.minecraft.server.level;

public class ServerPlayerGameMode {}
