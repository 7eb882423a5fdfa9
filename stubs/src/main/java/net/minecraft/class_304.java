// Stand-in for Minecraft's class_304 (KeyBinding (client)): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_304 {
}
