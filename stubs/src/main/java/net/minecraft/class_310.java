// Stand-in for Minecraft's class_310 (MinecraftClient (client)): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_310 {
}
