// Stand-in for Cobblemon Raid Dens' raid crystal block: a raid den; its tier and type sit in its block entity.
package com.necro.raid.dens.common.block;

import net.minecraft.class_2248;

public class RaidCrystalBlock extends class_2248 {
    public RaidCrystalBlock() {
        super(false);
    }
}
