// Stand-in for Minecraft's class_2558 (ClickEvent): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_2558 {
    // ClickEvent.Action
    public enum class_2559 { ; }
}
