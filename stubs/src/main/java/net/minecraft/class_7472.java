// Stand-in for Minecraft's class_7472 (CommandExecutionC2SPacket): a command the client sends to the server.
package net.minecraft;

public record class_7472(String command) {
}
