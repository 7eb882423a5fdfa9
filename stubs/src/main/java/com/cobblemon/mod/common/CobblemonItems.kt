// Stand-in for Cobblemon's CobblemonItems: registers the Cobblemon items the program names (balls, medicine,
// apricorns, berries) in the item registry; medicine items use the Pokémon-selecting item stand-ins.
package com.cobblemon.mod.common

import com.cobblemon.mod.common.item.interactive.EtherItem
import com.cobblemon.mod.common.item.interactive.PotionItem
import com.cobblemon.mod.common.item.interactive.ReviveItem
import net.minecraft.class_1792
import net.minecraft.class_2378
import net.minecraft.class_2960
import net.minecraft.class_7923

/**
 * Registers the Cobblemon items the program names; balls, apricorns and berries are plain items
 * with default settings here, unlike Cobblemon, whose ball, apricorn and berry items carry their
 * own behaviour.
 */
object CobblemonItems {
    private val plain = listOf("poke_ball", "great_ball", "ultra_ball", "rare_candy", "revival_herb") +
        listOf("red", "yellow", "green", "blue", "pink", "black", "white").map { "${it}_apricorn" } +
        listOf("aspear", "babiri", "bluk", "charti", "cheri", "chesto", "chilan", "chople", "coba", "colbur", "haban",
            "kasib", "kebia", "nanab", "occa", "oran", "passho", "payapa", "pecha", "persim", "pinap", "rawst", "razz",
            "rindo", "roseli", "shuca", "tanga", "wacan", "wepear", "yache").map { "${it}_berry" }

    fun register() {
        plain.forEach { register(it, class_1792(class_1792.class_1793())) }
        register("potion", PotionItem("potion", 20))
        register("super_potion", PotionItem("superpotion", 60))
        register("hyper_potion", PotionItem("hyperpotion", 120))
        register("max_potion", PotionItem("maxpotion", 9999))
        register("ether", EtherItem("ether"))
        register("revive", ReviveItem("revive", false))
        register("max_revive", ReviveItem("maxrevive", true))
    }

    private fun register(path: String, item: class_1792) {
        class_2378.method_10230(class_7923.field_41178, class_2960.method_60655(Cobblemon.MODID, path), item)
    }
}
