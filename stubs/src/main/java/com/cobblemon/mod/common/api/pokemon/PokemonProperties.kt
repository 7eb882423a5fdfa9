// Stand-in for Cobblemon's PokemonProperties: a parsed "species key=value ..." description of a Pokémon that can
// create Pokémon (an unknown species is an IllegalArgumentException) and match them. Other key=value pairs
// (e.g. king_steed=shadow) match a Pokémon aspect named by the value or "key-value".
package com.cobblemon.mod.common.api.pokemon

import com.cobblemon.mod.common.api.types.tera.TeraTypes
import com.cobblemon.mod.common.pokemon.Pokemon
import com.cobblemon.mod.common.util.asIdentifierDefaultingNamespace

class PokemonProperties {
    var species: String? = null
    var level: Int? = null
    var shiny: Boolean? = null
    val aspects = mutableSetOf<String>()
    val custom = linkedMapOf<String, String>()

    fun matches(pokemon: Pokemon): Boolean {
        species?.let { if (it.asIdentifierDefaultingNamespace() != pokemon.species.resourceIdentifier) return false }
        level?.let { if (it != pokemon.level) return false }
        shiny?.let { if (it != pokemon.shiny) return false }
        if (!pokemon.aspects.containsAll(aspects)) return false
        return custom.all { (key, value) -> value in pokemon.aspects || "$key-$value" in pokemon.aspects }
    }

    fun apply(pokemon: Pokemon) {
        species?.let { id ->
            val species = PokemonSpecies.getByIdentifier(id.asIdentifierDefaultingNamespace())
                ?: throw IllegalArgumentException("unknown species $id")
            pokemon.species = species
            pokemon.teraType = TeraTypes.forElementalType(species.primaryType.name)
        }
        level?.let { pokemon.level = it }
        shiny?.let { pokemon.shiny = it }
        pokemon.forcedAspects = pokemon.forcedAspects + aspects + custom.values
        pokemon.heal()
    }

    fun create(): Pokemon = Pokemon().also { apply(it) }

    companion object {
        @JvmStatic
        fun parse(text: String): PokemonProperties {
            val properties = PokemonProperties()
            for (token in text.trim().split(Regex("\\s+")).filter { it.isNotEmpty() }) {
                val key = token.substringBefore('=').lowercase()
                val value = if ('=' in token) token.substringAfter('=') else null
                // Only species, level, shiny and aspects are recognised here. Keys that Cobblemon
                // parses itself, such as gender or nature, land in custom and become forced
                // aspects.
                when {
                    value == null && key == "shiny" -> properties.shiny = true
                    value == null && properties.species == null -> properties.species = token
                    value == null -> properties.aspects += token
                    key == "species" -> properties.species = value
                    key == "level" || key == "lvl" -> properties.level = value.toInt()
                    key == "shiny" -> properties.shiny = value.toBoolean() || value == "yes"
                    key == "aspect" || key == "aspects" -> properties.aspects += value.split(',')
                    else -> properties.custom[key] = value
                }
            }
            return properties
        }
    }
}
