// Stand-in for Waystones' sharestone block: a two-block-tall waystone of one dye colour.
package net.blay09.mods.waystones.block;

import net.minecraft.class_2248;

public class SharestoneBlock extends class_2248 {
    private final String colorName;

    public SharestoneBlock(String colorName) {
        super(false);
        this.colorName = colorName;
    }

    public String getColorName() {
        return colorName;
    }
}
