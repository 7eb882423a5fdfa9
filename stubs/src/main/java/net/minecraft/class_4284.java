// Stand-in for Minecraft's class_4284 (DataFixTypes): members the program calls, filled in by the stand-in work.
package net.minecraft;

public enum class_4284 {
    ;
}
