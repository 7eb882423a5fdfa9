// Stand-in for Minecraft's class_2378 (Registry): members the program calls, filled in by the stand-in work.
package net.minecraft;

public interface class_2378<T> {
}
