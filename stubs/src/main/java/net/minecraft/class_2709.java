// Stand-in for Minecraft's class_2709 (PositionFlag): which teleport coordinates are relative.
package net.minecraft;

public enum class_2709 {
    /** X. */
    field_12400,
    /** Y. */
    field_12398,
    /** Z. */
    field_12403
}
