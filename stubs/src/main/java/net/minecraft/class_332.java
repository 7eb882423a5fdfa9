// Stand-in for Minecraft's class_332 (DrawContext (client)): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_332 {
}
