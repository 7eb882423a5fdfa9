// Stand-in for Cobbreeding's PastureInventory: the pasture's egg slot (on the pasture's block entity).
package ludichat.cobbreeding;

import net.minecraft.class_1799;

public interface PastureInventory {
    /** The egg waiting in the pasture, or empty. */
    class_1799 getItem();

    /** Takes the egg out without updating the pasture block. */
    class_1799 removeItemNoUpdate();

    /** isEmpty. */
    boolean method_5442();
}
