// Stand-in for Cobblemon's PastureBlock: a two-block pasture; the bottom part holds the pasture block entity.
// Using it (method_55766, onUse) opens the pasture for the player. HAS_EGG is the property Cobbreeding adds to it.
package com.cobblemon.mod.common.block

import com.cobblemon.mod.common.block.entity.PokemonPastureBlockEntity
import net.minecraft.class_1269
import net.minecraft.class_1657
import net.minecraft.class_1937
import net.minecraft.class_2338
import net.minecraft.class_2248
import net.minecraft.class_2680
import net.minecraft.class_2746
import net.minecraft.class_2754
import net.minecraft.class_3222
import net.minecraft.class_3965
import stubhost.HostLog

class PastureBlock : class_2248(false, PART, HAS_EGG) {
    public override fun method_55766(state: class_2680, world: class_1937, pos: class_2338, player: class_1657, hit: class_3965): class_1269 {
        if (world.field_9236) return class_1269.field_5812
        val base = if (state.method_11654(PART) == PasturePart.TOP) class_2338(pos.method_10263(), pos.method_10264() - 1, pos.method_10260()) else pos
        if (world.method_8321(base) !is PokemonPastureBlockEntity || player !is class_3222) return class_1269.field_5811
        HostLog.print("[s2c ${player.method_7334().name}] cobblemon:open_pasture")
        return class_1269.field_5812
    }

    enum class PasturePart {
        BOTTOM, TOP
    }

    companion object {
        val PART: class_2754<PasturePart> = class_2754.method_11850("part", PasturePart::class.java)

        @JvmField
        val HAS_EGG: class_2746 = class_2746.method_11825("has_egg")
    }
}
