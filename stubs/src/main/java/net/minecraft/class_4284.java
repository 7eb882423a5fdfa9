// Stand-in for Minecraft's class_4284 (DataFixTypes): the data-fix kind of saved data (unused by the stand-in).
package net.minecraft;

public enum class_4284 {
    /** A saved-data kind. */
    field_45077
}
