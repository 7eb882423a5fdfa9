// Stand-in for Minecraft's class_3917 (ScreenHandlerType): a menu type, registered under its id.
package net.minecraft;

public final class class_3917<T extends class_1703> {
    /** GENERIC_9X3. */
    public static final class_3917<class_1707> field_17326 = class_2378.method_10230(class_7923.field_41187,
            class_2960.method_60655("minecraft", "generic_9x3"),
            new class_3917<>((syncId, inventory) -> new class_1707(class_3917.field_17326, syncId, inventory, new class_1277(27), 3),
                    class_7701.field_40183));

    /** The factory builds a client's copy of the menu; the stand-in client works on the server's menu instead. */
    public class_3917(class_3918<T> factory, class_7699 requiredFeatures) {
    }

    @Override
    public String toString() {
        return String.valueOf(class_7923.field_41187.method_10221(this));
    }

    /** ScreenHandlerType.Factory. */
    @FunctionalInterface
    public interface class_3918<T extends class_1703> {
        T create(int syncId, class_1661 playerInventory);
    }
}
