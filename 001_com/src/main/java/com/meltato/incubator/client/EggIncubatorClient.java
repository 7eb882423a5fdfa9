/*
 * Registers EggIncubatorScreen through class_3929.method_17542 as the screen for both incubator
 * menu types.
 */
package com.meltato.incubator.client;

import com.meltato.incubator.EggIncubatorMenuTypes;

import net.minecraft.class_3929;

public final class EggIncubatorClient {
    private EggIncubatorClient() {
    }

    public static void initialize() {
        class_3929.method_17542(EggIncubatorMenuTypes.EGG_INCUBATOR, EggIncubatorScreen::new);
        class_3929.method_17542(EggIncubatorMenuTypes.SUPER_EGG_INCUBATOR, EggIncubatorScreen::new);
    }
}
