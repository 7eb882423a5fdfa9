// Stand-in for Waystones' waystone block entity: links the block to its waystone.
package net.blay09.mods.waystones.block.entity;

import net.blay09.mods.waystones.api.Waystone;
import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

public class WaystoneBlockEntity extends class_2586 {
    private final Waystone waystone;

    public WaystoneBlockEntity(class_2338 pos, class_2680 state, Waystone waystone) {
        super(pos, state);
        this.waystone = waystone;
    }

    public Waystone getWaystone() {
        return waystone;
    }
}
