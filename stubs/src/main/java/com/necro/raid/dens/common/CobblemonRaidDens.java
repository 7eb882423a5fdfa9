// Stand-in for Cobblemon Raid Dens' mod class: registers the raid crystal block and its item, and places dens (host glue).
package com.necro.raid.dens.common;

import com.necro.raid.dens.common.block.RaidCrystalBlock;
import com.necro.raid.dens.common.block.entity.RaidCrystalBlockEntity;
import com.necro.raid.dens.common.data.raid.RaidTier;
import com.necro.raid.dens.common.data.raid.RaidType;

import net.minecraft.class_1792;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

public final class CobblemonRaidDens {
    public static final RaidCrystalBlock RAID_CRYSTAL_BLOCK = new RaidCrystalBlock();
    private static final class_2960 RAID_CRYSTAL_ID = class_2960.method_60655("cobblemonraiddens", "raid_crystal_block");

    private CobblemonRaidDens() {
    }

    /** Host hook: the mod's start. */
    public static void init() {
        class_2378.method_10230(class_7923.field_41175, RAID_CRYSTAL_ID, RAID_CRYSTAL_BLOCK);
        class_2378.method_10230(class_7923.field_41178, RAID_CRYSTAL_ID, new class_1792(new class_1792.class_1793()));
    }

    /** Host hook: places a raid den of this tier and type; returns its block entity. */
    public static RaidCrystalBlockEntity placeDen(class_1937 world, class_2338 pos, RaidTier tier, RaidType type) {
        world.method_8501(pos, RAID_CRYSTAL_BLOCK.method_9564());
        RaidCrystalBlockEntity den = new RaidCrystalBlockEntity(pos, world.method_8320(pos), tier, type);
        world.method_8438(den);
        return den;
    }
}
