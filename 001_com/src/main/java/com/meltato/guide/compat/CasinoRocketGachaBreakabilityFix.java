/*
 * Changes how the casinorocket machine and table blocks break once their ids resolve. Each block
 * gets explosion resistance 6.0 and a drops key under this mod's namespace. Each of its states
 * gets destroy speed 3.0 and needs the correct tool for drops. tryApply may be called any number
 * of times: the static applied flag ends the work after one completed pass, and patchedBlocks
 * keeps a block from being patched twice.
 */
package com.meltato.guide.compat;

import com.meltato.guide.MeltaToGuideMod;
import com.meltato.guide.mixin.BlockBehaviourAccessor;
import com.meltato.guide.mixin.BlockStateBaseAccessor;

import java.util.HashSet;
import java.util.Set;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2248;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_5321;
import net.minecraft.class_7923;
import net.minecraft.class_7924;

public final class CasinoRocketGachaBreakabilityFix {
    private static final class_2960 SLOT_MACHINE = class_2960.method_60655("casinorocket", "slot_machine");
    private static final class_2960[] BREAKABLE_BLOCKS = {
            class_2960.method_60655("casinorocket", "gacha_machine"),
            class_2960.method_60655("casinorocket", "pokemon_gacha_machine"),
            class_2960.method_60655("casinorocket", "plushies_gacha_machine"),
            class_2960.method_60655("casinorocket", "event_gacha_machine"),
            SLOT_MACHINE,
            class_2960.method_60655("casinorocket", "blackjack_table"),
            class_2960.method_60655("casinorocket", "chip_table")
    };

    /**
     * Holds the ids already patched. A repeat makes add return false, so that block is skipped.
     */
    private static final Set<class_2960> patchedBlocks = new HashSet<>();
    /**
     * Set after a completed pass or when casinorocket is absent, and never reset. Every later call
     * returns true at once.
     */
    private static boolean applied;

    private CasinoRocketGachaBreakabilityFix() {
    }

    public static boolean tryApply() {
        if (applied) return true;
        // Without casinorocket there is nothing to patch, so the work counts as done.
        if (!FabricLoader.getInstance().isModLoaded("casinorocket")) {
            applied = true;
            return true;
        }
        // Wait until the mod's blocks are registered.
        if (class_7923.field_41175.method_17966(SLOT_MACHINE).isEmpty()) {
            // applied stays false here, so the next tick retries.
            return false;
        }

        for (class_2960 id : BREAKABLE_BLOCKS) {
            class_2248 block = class_7923.field_41175.method_17966(id).orElse(null);
            // An id that does not resolve now is skipped. Because applied is set below, that id is
            // not looked up again.
            if (block == null || !patchedBlocks.add(id)) continue;
            patchBlock(id, block);
        }

        applied = true;
        return true;
    }

    private static void patchBlock(class_2960 id, class_2248 block) {
        ((BlockBehaviourAccessor) block).meltatoGuide$setExplosionResistance(6.0F);
        ((BlockBehaviourAccessor) block).meltatoGuide$setDrops(class_5321.method_29179(
                class_7924.field_50079,
                patchedDropTable(id)
        ));

        // Destroy speed and the tool rule are set on each state the block lists, not only on one.
        for (class_2680 state : block.method_9595().method_11662()) {
            BlockStateBaseAccessor accessor = (BlockStateBaseAccessor) state;
            accessor.meltatoGuide$setDestroySpeed(3.0F);
            accessor.meltatoGuide$setRequiresCorrectToolForDrops(true);
        }
    }

    private static class_2960 patchedDropTable(class_2960 id) {
        // For example, casinorocket:slot_machine maps to
        // meltato_guide:blocks/casinorocket/slot_machine.
        return class_2960.method_60655(MeltaToGuideMod.MOD_ID, "blocks/casinorocket/" + id.method_12832());
    }
}
