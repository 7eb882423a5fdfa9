// Stand-in for Minecraft's class_8710 (CustomPayload): members the program calls, filled in by the stand-in work.
package net.minecraft;

public interface class_8710 {
    // CustomPayload.Id
    public static class class_9154<T extends class_8710> { }
}
