// Stand-in for Cobblemon's PokemonSpecies: the species registry, holding a small fixed list of real species.
package com.cobblemon.mod.common.api.pokemon

import com.cobblemon.mod.common.api.types.ElementalTypes
import com.cobblemon.mod.common.pokemon.Species
import net.minecraft.class_2960

object PokemonSpecies {
    private val byId = linkedMapOf<class_2960, Species>()

    /**
     * Only these twelve species exist in this stub, whereas Cobblemon loads its full species list
     * from data.
     */
    init {
        add("Bulbasaur", "grass", "poison")
        add("Charmander", "fire")
        add("Squirtle", "water")
        add("Pikachu", "electric")
        add("Eevee", "normal")
        add("Mewtwo", "psychic", labels = setOf("legendary"))
        add("Mew", "psychic", labels = setOf("mythical"))
        add("Lugia", "psychic", "flying", setOf("legendary"))
        add("Rayquaza", "dragon", "flying", setOf("legendary"))
        add("Nihilego", "rock", "poison", setOf("ultra_beast"))
        add("Calyrex", "psychic", "grass", setOf("legendary"))
        add("Koraidon", "fighting", "dragon", setOf("legendary", "paradox"))
    }

    private fun add(name: String, primary: String, secondary: String? = null, labels: Set<String> = emptySet()) {
        val species = Species(name, ElementalTypes.get(primary)!!, secondary?.let { ElementalTypes.get(it) }, labels)
        byId[species.resourceIdentifier] = species
    }

    @JvmStatic
    fun getByIdentifier(identifier: class_2960): Species? = byId[identifier]

    val species: Collection<Species> get() = byId.values
}
