// Stand-in for Minecraft's class_6880 (RegistryEntry): members the program calls, filled in by the stand-in work.
package net.minecraft;

public interface class_6880<T> {
}
