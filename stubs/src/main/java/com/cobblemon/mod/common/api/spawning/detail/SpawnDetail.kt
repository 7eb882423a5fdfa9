// Stand-in for Cobblemon's SpawnDetail: one spawn entry (id, the Pokémon it spawns, its conditions).
package com.cobblemon.mod.common.api.spawning.detail

import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.api.spawning.condition.SpawningCondition

class SpawnDetail(val id: String, val pokemon: PokemonProperties) {
    val conditions: MutableList<SpawningCondition<*>> = mutableListOf()
}
