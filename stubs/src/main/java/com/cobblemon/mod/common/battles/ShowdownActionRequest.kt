// Stand-in for Cobblemon's ShowdownActionRequest: what an actor must choose (moves per active slot, or forced switches).
package com.cobblemon.mod.common.battles

import com.cobblemon.mod.common.api.battles.model.PokemonBattle
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor

class ShowdownActionRequest(
    var active: MutableList<ShowdownMoveset>?,
    var forceSwitch: List<Boolean>,
    var side: ShowdownSide?
) {
    /** Disables moves without PP and clears gimmicks the battle's generation lacks. */
    fun sanitize(battle: PokemonBattle, battleActor: BattleActor) {
        active?.forEach { moveset ->
            moveset.moves.forEach { if (it.pp <= 0) it.disabled = true }
            if (battle.format.gen < 9) moveset.canTerastallize = null
        }
    }
}
