// Stand-in for Minecraft's class_1703 (ScreenHandler (menu)): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_1703 {
}
