// Stand-in for Cobblemon's InfoWidget: the info panel of the summary screen (species, level, trainer, held item);
// other mods add their own widgets to it (addWidget, getChildren), which get the clicks on it first.
package com.cobblemon.mod.common.client.gui.summary.widgets.screens.info

import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_2561
import net.minecraft.class_310
import net.minecraft.class_332
import net.minecraft.class_339

class InfoWidget(pX: Int, pY: Int, private val pokemon: Pokemon) : class_339(pX, pY, WIDTH, HEIGHT, class_2561.method_43470("Info")) {
    private val children = mutableListOf<class_339>()

    fun getChildren(): List<class_339> = children

    fun addWidget(widget: class_339) {
        children.add(widget)
    }

    /** A click goes to the widgets added to the panel first. */
    override fun method_25402(mouseX: Double, mouseY: Double, button: Int): Boolean =
        children.any { it.method_25402(mouseX, mouseY, button) } || super.method_25402(mouseX, mouseY, button)

    override fun method_48579(context: class_332, mouseX: Int, mouseY: Int, delta: Float) {
        val renderer = class_310.method_1551().field_1772
        val lines = listOf(
            "Species: ${pokemon.species.translatedName.string}",
            "Level: ${pokemon.level}",
            "Original trainer: ${pokemon.originalTrainer ?: "-"}",
            "Held item: ${if (pokemon.heldItem().method_7960()) "-" else pokemon.heldItem().method_7964().string}"
        )
        lines.forEachIndexed { index, line -> context.method_51433(renderer, line, method_46426() + 4, method_46427() + 4 + index * 12, 0xFFFFFF, false) }
    }

    companion object {
        const val WIDTH = 134
        const val HEIGHT = 64
    }
}
