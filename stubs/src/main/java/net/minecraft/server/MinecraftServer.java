// Stand-in for Minecraft's MinecraftServer: the stand-in game server the example host starts.
package net.minecraft.server;

public class MinecraftServer {
}
