// Stand-in for Minecraft's class_1802 (Items): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_1802 {
}
