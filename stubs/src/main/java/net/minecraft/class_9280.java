// Stand-in for Minecraft's class_9280 (CustomModelDataComponent): an int model-data value.
package net.minecraft;

public record class_9280(int comp_2382) {
}
