// Stand-in for Minecraft's class_8685 (SkinTextures (client)): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_8685 {
}
