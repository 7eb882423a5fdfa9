// Stand-in for Minecraft's class_1271 (TypedActionResult): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_1271<T> {
}
