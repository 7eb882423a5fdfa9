// Stand-in for Minecraft's class_7472 (CommandExecutionC2SPacket (client to server chat command)): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_7472 {
}
