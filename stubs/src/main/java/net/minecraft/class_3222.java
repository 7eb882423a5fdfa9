// Stand-in for Minecraft's class_3222 (ServerPlayerEntity): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_3222 extends class_1657 {
}
