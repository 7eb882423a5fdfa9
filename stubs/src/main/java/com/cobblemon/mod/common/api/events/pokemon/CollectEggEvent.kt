// Stand-in for Cobblemon's CollectEggEvent: a player took an egg from a pasture.
package com.cobblemon.mod.common.api.events.pokemon

import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_3222

class CollectEggEvent(val egg: PokemonProperties, val maleParent: Pokemon, val femaleParent: Pokemon, val player: class_3222)
