// Stand-in for Minecraft's class_3218 (ServerWorld): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_3218 extends class_1937 {
}
