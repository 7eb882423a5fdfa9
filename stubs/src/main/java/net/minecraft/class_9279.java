// Stand-in for Minecraft's class_9279 (NbtComponent (custom data component)): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_9279 {
}
