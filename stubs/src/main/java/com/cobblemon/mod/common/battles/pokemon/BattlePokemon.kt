// Stand-in for Cobblemon's BattlePokemon: a Pokémon taking part in a battle, and the foes it has faced.
package com.cobblemon.mod.common.battles.pokemon

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor
import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID

class BattlePokemon(val originalPokemon: Pokemon, val effectedPokemon: Pokemon = originalPokemon) {
    lateinit var actor: BattleActor
    val facedOpponents: MutableSet<BattlePokemon> = mutableSetOf()

    val uuid: UUID get() = effectedPokemon.uuid
}
