// Stand-in for Cobblemon's Ability: the ability a Pokémon has, by its showdown name.
package com.cobblemon.mod.common.api.abilities

class Ability(val name: String)
