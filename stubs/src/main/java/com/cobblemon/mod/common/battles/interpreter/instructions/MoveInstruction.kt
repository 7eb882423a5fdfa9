// Stand-in for Cobblemon's MoveInstruction: "|move|p1a: Pikachu|Thunderbolt|p2a: Eevee" — a Pokémon used a move.
package com.cobblemon.mod.common.battles.interpreter.instructions

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage
import com.cobblemon.mod.common.api.battles.model.PokemonBattle
import com.cobblemon.mod.common.battles.dispatch.CauserInstruction
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon

class MoveInstruction(val message: BattleMessage) : CauserInstruction {
    lateinit var userPokemon: BattlePokemon

    fun isUserKnown(): Boolean = ::userPokemon.isInitialized

    override fun invoke(battle: PokemonBattle) {
        message.battlePokemon(0, battle)?.let { user ->
            userPokemon = user
            user.effectedPokemon.moveSet.firstOrNull { it.name.equals(message.argumentAt(1), true) }?.let { it.currentPp = (it.currentPp - 1).coerceAtLeast(0) }
        }
    }
}
