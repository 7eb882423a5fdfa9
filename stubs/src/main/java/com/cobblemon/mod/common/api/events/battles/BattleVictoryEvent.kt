// Stand-in for Cobblemon's BattleVictoryEvent: a battle ended with winners and losers.
package com.cobblemon.mod.common.api.events.battles

import com.cobblemon.mod.common.api.battles.model.PokemonBattle
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor

class BattleVictoryEvent(val battle: PokemonBattle, val winners: List<BattleActor>, val losers: List<BattleActor>, val wasWildCapture: Boolean)
