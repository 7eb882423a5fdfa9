// Stand-in for Cobblemon's ActiveBattlePokemon: an actor's active slot (p1a, p2a ...) and who stands in it.
package com.cobblemon.mod.common.battles

import com.cobblemon.mod.common.api.battles.model.actor.BattleActor
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon

class ActiveBattlePokemon(val actor: BattleActor, val pnx: String) {
    var battlePokemon: BattlePokemon? = null

    fun getPNX(): String = pnx
}
