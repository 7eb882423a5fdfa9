// Stand-in for Minecraft's class_4185 (ButtonWidget (client)): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_4185 {
    // ButtonWidget.PressAction
    public interface class_4241 { }
}
