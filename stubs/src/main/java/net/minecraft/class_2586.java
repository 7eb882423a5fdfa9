// Stand-in for Minecraft's class_2586 (BlockEntity): extra data of a block at a position.
package net.minecraft;

public class class_2586 {
    private final class_2338 pos;
    private final class_2680 cachedState;
    private class_1937 world;

    public class_2586(class_2338 pos, class_2680 state) {
        this.pos = pos;
        this.cachedState = state;
    }

    void setWorld(class_1937 newWorld) {
        this.world = newWorld;
    }

    /** getPos. */
    public class_2338 method_11016() {
        return pos;
    }

    /** getWorld. */
    public class_1937 method_10997() {
        return world;
    }

    /** getCachedState. */
    public class_2680 method_11010() {
        return cachedState;
    }

    /** markDirty. */
    public void method_5431() {
    }
}
