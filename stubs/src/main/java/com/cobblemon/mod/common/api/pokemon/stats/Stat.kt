// Stand-in for Cobblemon's Stat: one Pokémon stat, named by its Showdown id.
package com.cobblemon.mod.common.api.pokemon.stats

interface Stat {
    val showdownId: String
}
