// Stand-in for Minecraft's class_747 (SimpleNamedScreenHandlerFactory): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_747 {
}
