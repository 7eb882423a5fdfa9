// Stand-in for Minecraft's class_8685 (SkinTextures): the skin texture of a player.
package net.minecraft;

public record class_8685(class_2960 comp_1626) {
}
