// Stand-in for Cobblemon's EVs: effort values 0..252 per stat.
package com.cobblemon.mod.common.pokemon

class EVs : PokemonStats(252)
