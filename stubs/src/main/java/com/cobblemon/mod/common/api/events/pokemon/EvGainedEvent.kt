// Stand-in for Cobblemon's EvGainedEvent: a Pokémon is about to gain effort values (Pre may change or cancel it).
package com.cobblemon.mod.common.api.events.pokemon

import com.cobblemon.mod.common.api.events.Cancelable
import com.cobblemon.mod.common.api.pokemon.stats.EvSource
import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.pokemon.Pokemon

abstract class EvGainedEvent {
    class Pre(val pokemon: Pokemon, val stat: Stat, var amount: Int, val source: EvSource) : Cancelable()
}
