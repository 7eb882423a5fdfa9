// Stand-in for Cobblemon's PokemonSpecies: the species registry, holding a small fixed list of real species.
package com.cobblemon.mod.common.api.pokemon

import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.pokemon.Species
import net.minecraft.class_2960

object PokemonSpecies {
    private val byId = linkedMapOf<class_2960, Species>()

    init {
        add("Bulbasaur", 1, "grass", "poison")
        add("Charmander", 4, "fire")
        add("Squirtle", 7, "water")
        add("Pikachu", 25, "electric")
        add("Eevee", 133, "normal")
        add("Mewtwo", 150, "psychic", labels = setOf("legendary"))
        add("Mew", 151, "psychic", labels = setOf("mythical"))
        add("Lugia", 249, "psychic", "flying", setOf("legendary"))
        add("Rayquaza", 384, "dragon", "flying", setOf("legendary"))
        add("Nihilego", 793, "rock", "poison", setOf("ultra_beast"))
        add("Calyrex", 898, "psychic", "grass", setOf("legendary"))
        add("Koraidon", 1007, "fighting", "dragon", setOf("legendary", "paradox"))
    }

    private fun add(name: String, dex: Int, primary: String, secondary: String? = null, labels: Set<String> = emptySet()) {
        val species = Species(name, dex, ElementalTypes.get(primary)!!, secondary?.let { ElementalTypes.get(it) }, labels)
        byId[species.resourceIdentifier] = species
    }

    @JvmStatic
    fun getByIdentifier(identifier: class_2960): Species? = byId[identifier]

    val species: Collection<Species> get() = byId.values
}
