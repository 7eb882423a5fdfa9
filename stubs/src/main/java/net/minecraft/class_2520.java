// Stand-in for Minecraft's class_2520 (NbtElement): the NBT element types (compound and list) the program stores.
package net.minecraft;

public interface class_2520 {
    /** getType: 9 list, 10 compound. */
    byte method_10711();

    /** copy. */
    class_2520 method_10707();
}
