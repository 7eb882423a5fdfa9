// Stand-in for Minecraft's class_124 (Formatting): members the program calls, filled in by the stand-in work.
package net.minecraft;

public enum class_124 {
    ;
}
