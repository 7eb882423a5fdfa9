// Stand-in for Waystones' MutableWaystone: a waystone whose name can change.
package net.blay09.mods.waystones.api;

import net.minecraft.class_2561;

public interface MutableWaystone extends Waystone {
    void setName(class_2561 name);
}
