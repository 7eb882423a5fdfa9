// Stand-in for Cobblemon's InterpreterInstruction: one step the battle interpreter carries out.
package com.cobblemon.mod.common.battles.dispatch

import com.cobblemon.mod.common.api.battles.model.PokemonBattle

interface InterpreterInstruction {
    fun invoke(battle: PokemonBattle)
}
