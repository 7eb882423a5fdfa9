// Stand-in for Minecraft's class_1309 (LivingEntity): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_1309 extends class_1297 {
}
