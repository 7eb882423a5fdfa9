// Stand-in for Cobblemon's BattleMessage: one Showdown protocol line ("|-damage|p2a: Eevee|35/100|[of] p1a: Pikachu")
// split into its type, arguments and optional [key] arguments.
package com.cobblemon.mod.common.api.battles.interpreter

import com.cobblemon.mod.common.api.battles.model.PokemonBattle
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon

class BattleMessage(val rawMessage: String) {
    private val parts = rawMessage.split('|').drop(1)
    val id: String = parts.firstOrNull() ?: ""
    private val arguments = parts.drop(1).filterNot { it.startsWith("[") }
    private val optional = parts.drop(1).filter { it.startsWith("[") && ']' in it }
        .associate { it.substring(1, it.indexOf(']')) to it.substringAfter(']').trim() }

    fun argumentAt(index: Int): String? = arguments.getOrNull(index)

    fun optionalArgument(key: String): String? = optional[key]

    fun battlePokemon(index: Int, battle: PokemonBattle): BattlePokemon? = argumentAt(index)?.let { pokemonAt(it, battle) }

    fun battlePokemonFromOptional(battle: PokemonBattle, key: String): BattlePokemon? = optionalArgument(key)?.let { pokemonAt(it, battle) }

    private fun pokemonAt(position: String, battle: PokemonBattle): BattlePokemon? =
        runCatching { battle.getActorAndActiveSlotFromPNX(position.substringBefore(':').trim()).second.battlePokemon }.getOrNull()
}
