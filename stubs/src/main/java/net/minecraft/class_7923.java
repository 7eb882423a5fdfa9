// Stand-in for Minecraft's class_7923 (Registries): the game registries the program registers into and reads.
package net.minecraft;

public final class class_7923 {
    /** ITEM. */
    public static final class_2378<class_1792> field_41178 = new class_2378<>("minecraft:item", class_2960.method_60655("minecraft", "air"));
    /** BLOCK. */
    public static final class_2378<class_2248> field_41175 = new class_2378<>("minecraft:block", class_2960.method_60655("minecraft", "air"));
    /** SCREEN_HANDLER. */
    public static final class_2378<class_3917<?>> field_41187 = new class_2378<>("minecraft:menu", null);
    /** ITEM_GROUP. */
    public static final class_2378<class_1761> field_44687 = new class_2378<>("minecraft:creative_mode_tab", null);

    private class_7923() {
    }
}
