// Stand-in for Minecraft's class_465 (HandledScreen (client)): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_465<T extends class_1703> extends class_437 {
}
