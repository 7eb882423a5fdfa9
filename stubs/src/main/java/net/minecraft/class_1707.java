// Stand-in for Minecraft's class_1707 (GenericContainerScreenHandler): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_1707 extends class_1703 {
}
