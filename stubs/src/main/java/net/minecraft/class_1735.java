// Stand-in for Minecraft's class_1735 (Slot): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_1735 {
}
