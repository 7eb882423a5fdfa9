// Stand-in for Minecraft's class_1959 (Biome): a biome; the stand-in world has no climate or generation, only ids.
package net.minecraft;

public final class class_1959 {
}
