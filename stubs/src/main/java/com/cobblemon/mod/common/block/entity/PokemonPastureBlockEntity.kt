// Stand-in for Cobblemon's PokemonPastureBlockEntity: the pasture's block entity, with the Pokémon tethered to it.
package com.cobblemon.mod.common.block.entity

import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_2338
import net.minecraft.class_2586
import net.minecraft.class_2680

open class PokemonPastureBlockEntity(pos: class_2338, state: class_2680) : class_2586(pos, state) {
    val tetheredPokemon: MutableList<Pokemon> = mutableListOf()
}
