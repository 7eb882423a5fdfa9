// Stand-in for Minecraft's class_1802 (Items): the vanilla items the program names, registered under their ids.
package net.minecraft;

public final class class_1802 {
    /** AIR. */
    public static final class_1792 field_8162 = register("air", 64);
    /** PAPER. */
    public static final class_1792 field_8407 = register("paper", 64);
    /** YELLOW_DYE. */
    public static final class_1792 field_8192 = register("yellow_dye", 64);
    /** GOLD_NUGGET. */
    public static final class_1792 field_8397 = register("gold_nugget", 64);
    /** NETHER_STAR. */
    public static final class_1792 field_8137 = register("nether_star", 64);
    /** CHEST. */
    public static final class_1792 field_8106 = register("chest", 64);
    /** COMPASS. */
    public static final class_1792 field_8251 = register("compass", 64);
    /** EMERALD. */
    public static final class_1792 field_8687 = register("emerald", 64);
    /** IRON_NUGGET, GOLD_INGOT and DIAMOND (named by the program's default rewards and shop). */
    public static final class_1792 field_8675 = register("iron_nugget", 64);
    public static final class_1792 field_8695 = register("gold_ingot", 64);
    public static final class_1792 field_8477 = register("diamond", 64);
    /** NETHERITE_SWORD. */
    public static final class_1792 field_22022 = register("netherite_sword", 1);

    /** IRON_PICKAXE: the right tool for the blocks of minecraft:mineable/pickaxe. */
    public static final class_1792 field_8403 = class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", "iron_pickaxe"),
            new class_1766(class_2960.method_60655("minecraft", "mineable/pickaxe"), 6.0F, new class_1792.class_1793().method_7889(1)));

    private class_1802() {
    }

    private static class_1792 register(String path, int maxCount) {
        return class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("minecraft", path),
                new class_1792(new class_1792.class_1793().method_7889(maxCount)));
    }
}
