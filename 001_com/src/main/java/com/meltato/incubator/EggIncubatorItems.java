/*
 * Creates one incubator item per tier, each built with method_7889(1), and registers both under
 * the meltato namespace when register is called.
 */
package com.meltato.incubator;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class EggIncubatorItems {
    public static final class_1792 EGG_INCUBATOR = new EggIncubatorItem(
            new class_1792.class_1793().method_7889(1),
            EggIncubatorTier.NORMAL);
    public static final class_1792 SUPER_EGG_INCUBATOR = new EggIncubatorItem(
            new class_1792.class_1793().method_7889(1),
            EggIncubatorTier.SUPER);

    private EggIncubatorItems() {
    }

    /**
     * EggIncubatorMod.initialize calls this after the menu types are registered. It must run
     * before the items are used.
     */
    public static void register() {
        class_2378.method_10230(class_7923.field_41178,
                class_2960.method_60655("meltato", "egg_incubator"), EGG_INCUBATOR);
        class_2378.method_10230(class_7923.field_41178,
                class_2960.method_60655("meltato", "super_egg_incubator"), SUPER_EGG_INCUBATOR);
    }
}
