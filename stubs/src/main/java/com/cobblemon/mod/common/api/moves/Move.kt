// Stand-in for Cobblemon's Move: a move a Pokémon knows, with its power points.
package com.cobblemon.mod.common.api.moves

class Move(val name: String, var currentPp: Int, val maxPp: Int)
