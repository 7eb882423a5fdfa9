// Stand-in for Minecraft's class_1661 (PlayerInventory): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_1661 implements class_1263 {
}
