// Stand-in for Cobblemon's IVs: individual values 0..31 per stat.
package com.cobblemon.mod.common.pokemon

class IVs : PokemonStats(31)
