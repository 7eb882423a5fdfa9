// Stand-in for Minecraft's class_1792 (Item): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_1792 {
    // Item.Settings
    public static class class_1793 { }
    // Item.TooltipContext
    public interface class_9635 { }
}
