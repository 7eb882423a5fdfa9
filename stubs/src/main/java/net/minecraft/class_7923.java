// Stand-in for Minecraft's class_7923 (Registries): members the program calls, filled in by the stand-in work.
package net.minecraft;

public class class_7923 {
}
