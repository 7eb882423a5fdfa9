// Stand-in for Minecraft's class_1277 (SimpleInventory): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_1277 implements class_1263 {
}
