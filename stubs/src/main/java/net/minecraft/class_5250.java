// Stand-in for Minecraft's class_5250 (MutableText): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_5250 implements class_2561 {
}
