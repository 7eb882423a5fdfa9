// Stand-in for Minecraft's class_2246 (Blocks): the vanilla blocks the stand-in world needs.
package net.minecraft;

public final class class_2246 {
    /** AIR. */
    public static final class_2248 field_10124 = class_2378.method_10230(class_7923.field_41175,
            class_2960.method_60655("minecraft", "air"), new class_2248(true));
    /** IRON_ORE (a pickaxe block, for the host's "place" and "break"). */
    public static final class_2248 field_10212 = class_2378.method_10230(class_7923.field_41175,
            class_2960.method_60655("minecraft", "iron_ore"), new class_2248(3.0F, 3.0F, true, false));

    private class_2246() {
    }
}
