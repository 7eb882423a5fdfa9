// Stand-in for Minecraft's class_3675 (InputUtil (client)): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_3675 {
    // InputUtil.Type
    public enum class_307 { ; }
}
