// Stand-in for Minecraft's class_1294 (StatusEffects): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_1294 {
}
