// Stand-in for Waystones' mod class: registers the sharestone blocks (with their items) and the warp stone.
package net.blay09.mods.waystones;

import java.util.Map;

import net.blay09.mods.waystones.block.SharestoneBlock;
import net.blay09.mods.waystones.item.WarpStoneItem;
import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class Waystones {
    /** The sharestone of each dye colour the stand-in knows. */
    public static final Map<class_1767, SharestoneBlock> SHARESTONES = Map.of(class_1767.field_7947, new SharestoneBlock("yellow"));
    public static final WarpStoneItem WARP_STONE = new WarpStoneItem(new class_1792.class_1793().method_7889(1));

    private Waystones() {
    }

    /** Host hook: the mod's start. */
    public static void init() {
        SHARESTONES.forEach((color, block) -> {
            class_2960 id = class_2960.method_60655("waystones", block.getColorName() + "_sharestone");
            class_2378.method_10230(class_7923.field_41175, id, block);
            class_2378.method_10230(class_7923.field_41178, id, new class_1792(new class_1792.class_1793()));
        });
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655("waystones", "warp_stone"), WARP_STONE);
    }
}
