// Stand-in for Cobblemon's BattleStartedPostEvent: a battle has started.
package com.cobblemon.mod.common.api.events.battles

import com.cobblemon.mod.common.api.battles.model.PokemonBattle

class BattleStartedPostEvent(val battle: PokemonBattle)
