// Stand-in for Minecraft's class_1269 (ActionResult): members the program calls, filled in by the stand-in work.
package net.minecraft;

public enum class_1269 {
    ;
}
