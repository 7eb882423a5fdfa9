// Stand-in for Minecraft's class_742 (AbstractClientPlayerEntity (client)): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_742 extends class_1657 {
}
