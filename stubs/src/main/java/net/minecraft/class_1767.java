// Stand-in for Minecraft's class_1767 (DyeColor): the dye colours the program names.
package net.minecraft;

public enum class_1767 {
    /** YELLOW. */
    field_7947
}
