// Stand-in for Cobblemon's DamageInstruction: "|-damage|p2a: Eevee|35/100" — sets the target's health to what the
// message says; a target brought to 0 faints, knocked out by the most recent move's user.
package com.cobblemon.mod.common.battles.interpreter.instructions

import com.cobblemon.mod.common.api.battles.interpreter.BattleMessage
import com.cobblemon.mod.common.api.battles.model.PokemonBattle
import com.cobblemon.mod.common.battles.dispatch.InstructionSet
import com.cobblemon.mod.common.battles.dispatch.InterpreterInstruction

class DamageInstruction(
    private val instructionSet: InstructionSet,
    private val publicMessage: BattleMessage,
    private val privateMessage: BattleMessage
) : InterpreterInstruction {
    override fun invoke(battle: PokemonBattle) {
        postActionEffect(battle)
    }

    fun postActionEffect(battle: PokemonBattle) {
        val target = publicMessage.battlePokemon(0, battle) ?: return
        val remaining = privateMessage.argumentAt(1)?.substringBefore(' ')?.substringBefore('/')?.toIntOrNull() ?: return
        target.effectedPokemon.currentHealth = remaining.coerceAtLeast(0)
        if (remaining <= 0) {
            val source = privateMessage.battlePokemonFromOptional(battle, "of")
                ?: (instructionSet.getMostRecentCauser(this) as? MoveInstruction)?.let { if (it.isUserKnown()) it.userPokemon else null }
            battle.faint(target, source)
        }
    }
}
