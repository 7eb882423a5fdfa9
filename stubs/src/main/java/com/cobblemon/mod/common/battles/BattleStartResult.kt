// Stand-in for Cobblemon's BattleStartResult: a started battle or the errors that stopped it.
package com.cobblemon.mod.common.battles

import com.cobblemon.mod.common.api.battles.model.PokemonBattle

abstract class BattleStartResult {
    fun ifSuccessful(action: (PokemonBattle) -> Unit): BattleStartResult {
        if (this is SuccessfulBattleStart) action(battle)
        return this
    }

    fun ifErrored(action: (ErroredBattleStart) -> Unit): BattleStartResult {
        if (this is ErroredBattleStart) action(this)
        return this
    }
}
