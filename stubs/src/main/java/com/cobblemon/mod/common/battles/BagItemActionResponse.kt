// Stand-in for Cobblemon's BagItemActionResponse: use a bag item on a battle Pokémon.
package com.cobblemon.mod.common.battles

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon
import com.cobblemon.mod.common.item.battle.BagItem

class BagItemActionResponse(val bagItem: BagItem, val target: BattlePokemon, val data: String? = null) : ShowdownActionResponse()
