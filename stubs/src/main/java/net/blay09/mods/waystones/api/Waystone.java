// Stand-in for Waystones' Waystone: a named warp point (its position and dimension are kept by the implementation).
package net.blay09.mods.waystones.api;

import java.util.UUID;

import net.minecraft.class_2561;

public interface Waystone {
    UUID getWaystoneUid();

    class_2561 getName();
}
