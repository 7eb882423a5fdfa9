// Stand-in for the Casino Rocket mod's start (the host runs it when the "casinorocket" stand-in mod is present): registers
// its seven machine blocks as casinorocket:<path>, unbreakable (hardness -1, resistance 3600000, no tool needed), each
// with an item of the same id.
package com.casinorocket;

import net.fabricmc.api.ModInitializer;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class CasinoRocketStandIn implements ModInitializer {
    private static final String[] BLOCKS = {"gacha_machine", "pokemon_gacha_machine", "plushies_gacha_machine",
            "event_gacha_machine", "slot_machine", "blackjack_table", "chip_table"};

    @Override
    public void onInitialize() {
        for (String path : BLOCKS) {
            class_2960 id = class_2960.method_60655("casinorocket", path);
            class_2378.method_10230(class_7923.field_41175, id, new class_2248(-1.0F, 3600000.0F, false, false));
            class_2378.method_10230(class_7923.field_41178, id, new class_1792(new class_1792.class_1793()));
        }
    }
}
