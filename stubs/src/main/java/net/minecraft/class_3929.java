// Stand-in for Minecraft's class_3929 (HandledScreens (client)): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_3929 {
}
