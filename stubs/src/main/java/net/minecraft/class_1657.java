// Stand-in for Minecraft's class_1657 (PlayerEntity): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_1657 extends class_1309 {
}
