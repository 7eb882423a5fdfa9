// Stand-in for Minecraft's class_1836 (TooltipType): members the program calls, filled in by the stand-in work.
package net.minecraft;

public interface class_1836 {
}
