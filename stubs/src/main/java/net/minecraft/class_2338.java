// Stand-in for Minecraft's class_2338 (BlockPos): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_2338 {
}
