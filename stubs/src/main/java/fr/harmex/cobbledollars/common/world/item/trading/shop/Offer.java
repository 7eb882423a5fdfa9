// Stand-in for CobbleDollars' Offer: an item (by id), a count and a price in CobbleDollars.
package fr.harmex.cobbledollars.common.world.item.trading.shop;

import java.math.BigInteger;

import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class Offer {
    private String item;
    private int count = 1;
    private BigInteger price;

    public BigInteger getPrice() {
        return price;
    }

    public boolean matches(class_1799 stack) {
        return !stack.method_7960() && class_7923.field_41178.method_10221(stack.method_7909()).toString().equals(item);
    }

    /** The stack a purchase of this offer gives, or empty when the item is not registered. */
    public class_1799 createStack(int times) {
        class_2960 id = class_2960.method_12829(item);
        return id == null || !class_7923.field_41178.method_10250(id)
                ? class_1799.field_8037
                : new class_1799(class_7923.field_41178.method_10223(id), count * times);
    }

    @Override
    public String toString() {
        return count + " " + item + " for " + price;
    }
}
