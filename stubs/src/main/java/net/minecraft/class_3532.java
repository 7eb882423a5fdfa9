// Stand-in for Minecraft's class_3532 (MathHelper): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_3532 {
}
