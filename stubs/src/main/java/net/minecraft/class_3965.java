// Stand-in for Minecraft's class_3965 (BlockHitResult): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_3965 {
}
