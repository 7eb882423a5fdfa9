// Stand-in for Minecraft's class_4587 (MatrixStack): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_4587 {
}
