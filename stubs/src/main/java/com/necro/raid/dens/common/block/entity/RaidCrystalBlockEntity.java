// Stand-in for Cobblemon Raid Dens' raid crystal block entity: the den's raid tier and type, which an upgrader may change.
package com.necro.raid.dens.common.block.entity;

import com.necro.raid.dens.common.data.raid.RaidTier;
import com.necro.raid.dens.common.data.raid.RaidType;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2680;

public class RaidCrystalBlockEntity extends class_2586 {
    private RaidTier raidTier;
    private RaidType raidType;

    public RaidCrystalBlockEntity(class_2338 pos, class_2680 state, RaidTier raidTier, RaidType raidType) {
        super(pos, state);
        this.raidTier = raidTier;
        this.raidType = raidType;
    }

    public RaidTier getRaidTier() {
        return raidTier;
    }

    public void setRaidTier(RaidTier raidTier) {
        this.raidTier = raidTier;
        method_5431();
    }

    public RaidType getRaidType() {
        return raidType;
    }

    public void setRaidType(RaidType raidType) {
        this.raidType = raidType;
        method_5431();
    }
}
