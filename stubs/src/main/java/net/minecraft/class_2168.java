// Stand-in for Minecraft's class_2168 (ServerCommandSource): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_2168 implements class_2172 {
}
