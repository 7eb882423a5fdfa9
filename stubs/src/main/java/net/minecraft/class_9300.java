// Stand-in for Minecraft's class_9300 (UnbreakableComponent): marks an item unbreakable.
package net.minecraft;

public record class_9300(boolean comp_2414) {
}
