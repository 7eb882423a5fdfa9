package com.meltato.hub.item;

import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/**
 * TRAINER_CARD is built when this class loads. register() adds it under the id
 * meltato_hub:trainer_card.
 */
public final class HubItems {
    public static final class_1792 TRAINER_CARD = new TrainerCardItem(new class_1792.class_1793().method_7889(1));

    private HubItems() {
    }

    public static void register() {
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("meltato_hub", "trainer_card"), TRAINER_CARD);
    }
}
