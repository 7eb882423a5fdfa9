// Stand-in for Minecraft's class_2568 (HoverEvent): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_2568 {
    // HoverEvent.Action
    public static class class_5247<T> { }
}
