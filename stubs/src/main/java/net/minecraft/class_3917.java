// Stand-in for Minecraft's class_3917 (ScreenHandlerType): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_3917<T extends class_1703> {
}
