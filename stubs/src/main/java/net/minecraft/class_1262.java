// Stand-in for Minecraft's class_1262 (Inventories (NBT helpers for item lists)): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_1262 {
}
