// Stand-in for Minecraft's class_1268 (Hand): members the program calls, filled in by the stand-in work.
package net.minecraft;

public enum class_1268 {
    ;
}
