// Stand-in for Minecraft's class_3908 (NamedScreenHandlerFactory): a menu factory with the menu's title.
package net.minecraft;

public interface class_3908 extends class_1270 {
    /** getDisplayName. */
    class_2561 method_5476();
}
