// Stand-in for Minecraft's class_18 (PersistentState (saved data)): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_18 {
    // PersistentState.Type
    public static class class_8645<T extends class_18> { }
}
