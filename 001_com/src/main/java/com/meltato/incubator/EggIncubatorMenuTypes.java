/*
 * Declares one menu type per incubator tier, each building an EggIncubatorMenu of that tier from a
 * sync id and a player inventory, and registers both under the meltato namespace.
 */
package com.meltato.incubator;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3917;
import net.minecraft.class_7701;
import net.minecraft.class_7923;

public final class EggIncubatorMenuTypes {
    public static final class_3917<EggIncubatorMenu> EGG_INCUBATOR =
            new class_3917<>((syncId, inventory) -> new EggIncubatorMenu(syncId, inventory, EggIncubatorTier.NORMAL),
                    class_7701.field_40183);
    public static final class_3917<EggIncubatorMenu> SUPER_EGG_INCUBATOR =
            new class_3917<>((syncId, inventory) -> new EggIncubatorMenu(syncId, inventory, EggIncubatorTier.SUPER),
                    class_7701.field_40183);

    private EggIncubatorMenuTypes() {
    }

    /**
     * EggIncubatorMod.initialize calls this before the items are registered. menuTypeFor returns
     * these fields for each new EggIncubatorMenu.
     */
    public static void register() {
        class_2378.method_10230(class_7923.field_41187,
                class_2960.method_60655("meltato", "egg_incubator"), EGG_INCUBATOR);
        class_2378.method_10230(class_7923.field_41187,
                class_2960.method_60655("meltato", "super_egg_incubator"), SUPER_EGG_INCUBATOR);
    }
}
