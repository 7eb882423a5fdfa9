// Stand-in for Minecraft's class_342 (TextFieldWidget (client)): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_342 {
}
