// Stand-in for Cobblemon's BattleSide: the actors on one side of a battle.
package com.cobblemon.mod.common.battles

import com.cobblemon.mod.common.api.battles.model.PokemonBattle
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor

class BattleSide(vararg actors: BattleActor) {
    val actors: List<BattleActor> = actors.toList()
    lateinit var battle: PokemonBattle

    val activePokemon: List<ActiveBattlePokemon> get() = actors.flatMap { it.activePokemon }
}
