// Stand-in for Minecraft's class_2561 (Text): members the program calls, filled in by the stand-in work.
package net.minecraft;

public interface class_2561 {
}
