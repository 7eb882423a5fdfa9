// Stand-in for Cobblemon's HealItemActionResponse: an NPC trainer heals a battle Pokémon with an item.
package com.cobblemon.mod.common.battles

import com.cobblemon.mod.common.battles.pokemon.BattlePokemon

class HealItemActionResponse(val item: String, val target: BattlePokemon) : ShowdownActionResponse()
