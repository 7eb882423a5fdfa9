// Stand-in for Cobblemon's EvSource: where an effort-value gain comes from.
package com.cobblemon.mod.common.api.pokemon.stats

import com.cobblemon.mod.common.pokemon.Pokemon

interface EvSource {
    val pokemon: Pokemon
}
