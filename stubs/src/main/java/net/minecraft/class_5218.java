// Stand-in for Minecraft's class_5218 (WorldSavePath): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_5218 {
}
