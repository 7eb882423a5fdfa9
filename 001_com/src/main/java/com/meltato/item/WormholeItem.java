/*
 * Keeps every warp stone behaviour from the parent item and its constructor, changing only the use
 * duration it reports.
 */
package com.meltato.item;

import net.blay09.mods.waystones.item.WarpStoneItem;
import net.minecraft.class_1309;
import net.minecraft.class_1792;
import net.minecraft.class_1799;

/**
 * Subclasses Waystones' WarpStoneItem with a use duration of zero.
 */
public final class WormholeItem extends WarpStoneItem {
    public WormholeItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public int method_7881(class_1799 stack, class_1309 entity) {
        // Both arguments are ignored, so every stack and entity gets zero.
        return 0;
    }
}
