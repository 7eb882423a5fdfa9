// Stand-in for CobbleDollars' CobbleDollarsPlayer: the balance every player carries (the player class implements it).
package fr.harmex.cobbledollars.common.utils;

import fr.harmex.cobbledollars.common.CobbleDollars;

import java.math.BigInteger;

import net.minecraft.class_1657;

public interface CobbleDollarsPlayer {
    default BigInteger cobbleDollars$getCobbleDollars() {
        return CobbleDollars.INSTANCE.getBalance(((class_1657) this).method_5667());
    }

    default void cobbleDollars$setCobbleDollars(BigInteger amount) {
        CobbleDollars.INSTANCE.setBalance(((class_1657) this).method_5667(), amount);
    }
}
