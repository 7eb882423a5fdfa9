// Stand-in for Cobblemon's Summary screen: shows the info panel of one Pokémon of the party.
package com.cobblemon.mod.common.client.gui.summary

import com.cobblemon.mod.common.client.gui.summary.widgets.screens.info.InfoWidget
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_2561
import net.minecraft.class_437

class Summary(private val party: List<Pokemon>, private val selected: Int) : class_437(class_2561.method_43470("Summary")) {
    override fun method_25426() {
        party.getOrNull(selected)?.let { method_37063(InfoWidget((field_22789 - InfoWidget.WIDTH) / 2, 60, it)) }
    }
}
