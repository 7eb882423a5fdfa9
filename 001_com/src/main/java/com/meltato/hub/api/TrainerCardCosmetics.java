/*
 * Read-only lookups of a player's equipped trainer card cosmetics and their catch and defeat
 * counters, each delegated to TrainerCardStore. Only the first three methods guard against null
 * input; the rest pass their arguments straight through.
 */
package com.meltato.hub.api;

import com.meltato.hub.server.TrainerCardStore;

import net.minecraft.class_3222;

public final class TrainerCardCosmetics {
    private TrainerCardCosmetics() {
    }

    /**
     * A null player, a null or blank slot, or a slot with nothing equipped all give "".
     */
    public static String equippedCosmeticId(class_3222 player, String slot) {
        if (player == null || slot == null || slot.isBlank()) {
            return "";
        }
        return TrainerCardStore.equipped(player).getOrDefault(slot, "");
    }

    public static boolean isEquipped(class_3222 player, String slot, String cosmeticId) {
        // A null or blank cosmeticId asks whether the slot is empty, so isEquipped(player,
        // "frame", "") is true when no frame is equipped.
        if (cosmeticId == null || cosmeticId.isBlank()) {
            return equippedCosmeticId(player, slot).isBlank();
        }
        return cosmeticId.equals(equippedCosmeticId(player, slot));
    }

    public static int shinyCaughtCount(class_3222 player) {
        if (player == null) {
            return 0;
        }
        return TrainerCardStore.shinyCaughtCount(player);
    }

    public static long catchTypeCount(class_3222 player, String typeKey) {
        return TrainerCardStore.catchTypeCount(player, typeKey);
    }

    public static long defeatTypeCount(class_3222 player, String typeKey) {
        return TrainerCardStore.defeatTypeCount(player, typeKey);
    }

    public static long totalDefeats(class_3222 player) {
        return TrainerCardStore.totalDefeats(player);
    }

    public static long shinyDefeats(class_3222 player) {
        return TrainerCardStore.shinyDefeats(player);
    }
}
