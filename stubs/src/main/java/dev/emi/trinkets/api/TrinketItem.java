// Stand-in for Trinkets' TrinketItem: an item worn in a trinket slot; equipItem puts a stack into a free slot that accepts it.
package dev.emi.trinkets.api;

import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

public class TrinketItem extends class_1792 {
    public TrinketItem(class_1793 settings) {
        super(settings);
    }

    /** Moves the stack into the first empty slot whose tag lists its item; false when there is none. */
    public static boolean equipItem(class_1657 player, class_1799 stack) {
        return TrinketsApi.getTrinketComponent(player).map(component -> component.equip(stack)).orElse(false);
    }
}
