// Stand-in for Minecraft's class_1836 (TooltipType): whether a tooltip is basic or advanced.
package net.minecraft;

public interface class_1836 {
    /** BASIC. */
    class_1836 field_41070 = new class_1836() {
    };
}
