// Stand-in for Minecraft's class_7157 (CommandRegistryAccess): the registries command arguments may look up.
package net.minecraft;

public interface class_7157 {
}
