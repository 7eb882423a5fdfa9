// Stand-in for Cobblemon's ElementalTypes: the eighteen types.
package com.cobblemon.mod.common.api.types

object ElementalTypes {
    private val types = linkedMapOf<String, ElementalType>()

    init {
        listOf("normal", "fire", "water", "grass", "electric", "ice", "fighting", "poison", "ground",
            "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy")
            .forEach { types[it] = ElementalType(it) }
    }

    fun get(name: String): ElementalType? = types[name.lowercase()]

    fun all(): Collection<ElementalType> = types.values
}
