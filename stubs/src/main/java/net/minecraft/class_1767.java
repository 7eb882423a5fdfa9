// Stand-in for Minecraft's class_1767 (DyeColor): members the program calls, filled in by the stand-in work.
package net.minecraft;

public enum class_1767 {
    ;
}
