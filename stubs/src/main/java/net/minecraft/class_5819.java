// Stand-in for Minecraft's class_5819 (Random): members the program calls, filled in by the stand-in work.
package net.minecraft;

public interface class_5819 {
}
