// Stand-in for Cobblemon's InstructionSet: the instructions of one battle turn, in order.
package com.cobblemon.mod.common.battles.dispatch

import com.cobblemon.mod.common.api.battles.model.PokemonBattle

class InstructionSet {
    val instructions: MutableList<InterpreterInstruction> = mutableListOf()

    /** The last causer before [comparedTo] in this set. */
    fun getMostRecentCauser(comparedTo: InterpreterInstruction): CauserInstruction? =
        instructions.take(instructions.indexOf(comparedTo).coerceAtLeast(0)).filterIsInstance<CauserInstruction>().lastOrNull()

    fun execute(battle: PokemonBattle) {
        instructions.forEach { it.invoke(battle) }
    }
}
