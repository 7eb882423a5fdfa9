// Stand-in for Cobblemon's ShowdownSide: an actor's team as described in a request.
package com.cobblemon.mod.common.battles

class ShowdownSide(val name: String, val pokemon: List<ShowdownPokemon>)
