// Stand-in for Cobblemon's HatchEggEvent: an egg hatched for a player (Post carries the new Pokémon).
package com.cobblemon.mod.common.api.events.pokemon

import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_3222

abstract class HatchEggEvent(val player: class_3222) {
    class Post(player: class_3222, val pokemon: Pokemon) : HatchEggEvent(player)
}
