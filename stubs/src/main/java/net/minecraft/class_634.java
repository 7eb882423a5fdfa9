// Stand-in for Minecraft's class_634 (ClientPlayNetworkHandler): the client's connection; a command sent through it
// runs on the stand-in server as the client's player.
package net.minecraft;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandManager;
import net.minecraft.server.MinecraftServer;

public class class_634 {
    private final class_3222 player;

    class_634(class_3222 player) {
        this.player = player;
    }

    public void method_52787(class_7472 packet) {
        MinecraftServer.current().runCommand(player, packet.command());
    }

    // sendChatCommand: as with Fabric's command API, a client command of that name runs first; otherwise the server gets it.
    public void method_45730(String command) {
        if (!ClientCommandManager.execute(command)) {
            method_52787(new class_7472(command));
        }
    }
}
