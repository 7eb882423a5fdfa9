// Stand-in for Minecraft's class_9334 (DataComponentTypes): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_9334 {
}
