// Stand-in for Minecraft's class_1068 (DefaultSkinHelper (client)): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_1068 {
}
