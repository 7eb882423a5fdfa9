// Stand-in for CobbleDollars' Bank: the items the bank buys from players and what it pays for each.
package fr.harmex.cobbledollars.common.world.item.trading.shop;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_1799;

public final class Bank {
    private List<Offer> offers = new ArrayList<>();

    /** The offer for the stack's item, or null when the bank does not buy it. */
    public Offer get(class_1799 stack) {
        for (Offer offer : offers) {
            if (offer.matches(stack)) {
                return offer;
            }
        }
        return null;
    }

    /** What selling the whole stack pays: zero when the bank does not buy it. */
    public BigInteger valueOf(class_1799 stack) {
        Offer offer = get(stack);
        return offer == null || offer.getPrice() == null || offer.getPrice().signum() <= 0
                ? BigInteger.ZERO
                : offer.getPrice().multiply(BigInteger.valueOf(stack.method_7947()));
    }
}
