// Stand-in for Waystones' waystone block entity: the block entity a placed sharestone has.
package net.blay09.mods.waystones.block.entity;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

public class WaystoneBlockEntity extends class_2586 {
    public WaystoneBlockEntity(class_2338 pos, class_2680 state) {
        super(pos, state);
    }
}
