// Stand-in for Cobblemon's SuccessfulBattleStart: the battle that started.
package com.cobblemon.mod.common.battles

import com.cobblemon.mod.common.api.battles.model.PokemonBattle

class SuccessfulBattleStart(val battle: PokemonBattle) : BattleStartResult()
