// Stand-in for Minecraft's class_9300 (UnbreakableComponent): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_9300 {
}
