package com.meltato.item;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9300;
import net.minecraft.class_9334;

/**
 * WORMHOLE is built when this class loads. register() adds it under the id meltato:wormhole.
 */
public final class MeltaToItems {
    public static final class_1792 WORMHOLE = new WormholeItem(
        new class_1792.class_1793()
            .method_7889(1)
            .method_57349(class_9334.field_49630, new class_9300(false))
    );

    private MeltaToItems() {}

    public static void register() {
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("meltato", "wormhole"), WORMHOLE);
    }
}
