// Stand-in for Minecraft's class_2499 (NbtList): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_2499 {
}
