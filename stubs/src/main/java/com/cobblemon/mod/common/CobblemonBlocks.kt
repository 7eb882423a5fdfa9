// Stand-in for Cobblemon's CobblemonBlocks: registers the pasture block, and places one (host glue).
package com.cobblemon.mod.common

import com.cobblemon.mod.common.block.PastureBlock
import com.cobblemon.mod.common.block.entity.PokemonPastureBlockEntity
import net.minecraft.class_1937
import net.minecraft.class_2338
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_7923

object CobblemonBlocks {
    @JvmField val PASTURE = PastureBlock()

    fun register() {
        class_2378.method_10230(class_7923.field_41175, class_2960.method_60655(Cobblemon.MODID, "pasture"), PASTURE)
    }

    /** Places a pasture (bottom at [pos], top above) with its block entity; returns the block entity. */
    @JvmStatic
    fun placePasture(world: class_1937, pos: class_2338): PokemonPastureBlockEntity {
        val bottom = PASTURE.method_9564().method_11657(PastureBlock.PART, PastureBlock.PasturePart.BOTTOM)
        world.method_8501(pos, bottom)
        world.method_8501(pos.method_10084(), PASTURE.method_9564().method_11657(PastureBlock.PART, PastureBlock.PasturePart.TOP))
        return PokemonPastureBlockEntity(pos, bottom).also { world.method_8438(it) }
    }
}
