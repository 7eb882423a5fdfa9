// Stand-in for Minecraft's class_5819 (Random): the game's random source.
package net.minecraft;

import java.util.Random;

public interface class_5819 {
    /** create. */
    static class_5819 method_43047() {
        Random random = new Random();
        return random::nextInt;
    }

    /** nextInt(bound). */
    int method_43048(int bound);

    /** nextDouble: in [0, 1). */
    default double method_43058() {
        return method_43048(1 << 24) / (double) (1 << 24);
    }
}
