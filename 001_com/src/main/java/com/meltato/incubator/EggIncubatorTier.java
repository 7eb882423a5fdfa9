/*
 * Defines the two incubator tiers, each with an item id, a slot count, a grid of columns by rows,
 * and how many update passes each stored egg gets per call. EggIncubatorStorage reads size and
 * tickMultiplier, and isIncubator matches a stack to the tier's own item.
 */
package com.meltato.incubator;

import net.minecraft.class_1799;

public enum EggIncubatorTier {
    /**
     * Columns times rows equals size in both tiers, 6 x 5 = 30 and 10 x 6 = 60.
     */
    NORMAL("egg_incubator", EggIncubatorStorage.SIZE, 6, 5, 2),
    SUPER("super_egg_incubator", EggIncubatorStorage.SUPER_SIZE, 10, 6, 4);

    private final String itemId;
    private final int size;
    private final int columns;
    private final int rows;
    private final int tickMultiplier;

    EggIncubatorTier(String itemId, int size, int columns, int rows, int tickMultiplier) {
        this.itemId = itemId;
        this.size = size;
        this.columns = columns;
        this.rows = rows;
        this.tickMultiplier = tickMultiplier;
    }

    public String itemId() {
        return itemId;
    }

    public int size() {
        return size;
    }

    public int columns() {
        return columns;
    }

    public int rows() {
        return rows;
    }

    public int tickMultiplier() {
        return tickMultiplier;
    }

    public String translationKeyPrefix() {
        return "item.meltato." + itemId;
    }

    public boolean isIncubator(class_1799 stack) {
        if (stack.method_7960()) {
            return false;
        }
        return switch (this) {
            case NORMAL -> stack.method_31574(EggIncubatorItems.EGG_INCUBATOR);
            case SUPER -> stack.method_31574(EggIncubatorItems.SUPER_EGG_INCUBATOR);
        };
    }
}
