// Stand-in for Minecraft's class_2586 (BlockEntity): extra data of a block at a position.
package net.minecraft;

public class class_2586 {
    private final class_2338 pos;
    private final class_2680 cachedState;

    public class_2586(class_2338 pos, class_2680 state) {
        this.pos = pos;
        this.cachedState = state;
    }

    /** getPos. */
    public class_2338 method_11016() {
        return pos;
    }

    /** getCachedState. */
    public class_2680 method_11010() {
        return cachedState;
    }

    /** markDirty. */
    public void method_5431() {
    }
}
