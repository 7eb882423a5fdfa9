// Stand-in for Cobblemon's BattleEvSource: effort values gained from facing Pokémon in a battle.
package com.cobblemon.mod.common.api.pokemon.stats

import com.cobblemon.mod.common.api.battles.model.PokemonBattle
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon
import com.cobblemon.mod.common.pokemon.Pokemon

class BattleEvSource(override val pokemon: Pokemon, val battle: PokemonBattle, val facedPokemon: List<BattlePokemon>) : EvSource
