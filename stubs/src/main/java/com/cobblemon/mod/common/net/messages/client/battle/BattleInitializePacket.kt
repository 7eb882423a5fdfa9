// Stand-in for Cobblemon's BattleInitializePacket: tells a client about a battle that started (actors and who is out).
package com.cobblemon.mod.common.net.messages.client.battle

import com.cobblemon.mod.common.api.pokemon.PokemonProperties
import com.cobblemon.mod.common.api.pokemon.stats.Stat
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon
import com.cobblemon.mod.common.pokemon.Pokemon
import net.minecraft.class_5250
import java.util.UUID

class BattleInitializePacket(val battleId: UUID, val actors: List<ActorDTO>) {
    class ActorDTO(val uuid: UUID, val displayName: class_5250, val side: Int, val pokemon: List<Pokemon>, val activePnx: List<String>, val active: List<ActiveBattlePokemonDTO?>)

    class ActiveBattlePokemonDTO(
        val uuid: UUID,
        val displayName: class_5250,
        val properties: PokemonProperties,
        val aspects: Set<String>,
        val hpValue: Float,
        val maxHp: Float,
        val status: String?,
        val statChanges: MutableMap<Stat, Int>
    ) {
        companion object {
            fun of(battlePokemon: BattlePokemon): ActiveBattlePokemonDTO {
                val pokemon = battlePokemon.effectedPokemon
                val properties = PokemonProperties().apply {
                    species = pokemon.species.resourceIdentifier.toString()
                    level = pokemon.level
                    shiny = pokemon.shiny
                }
                // Status is always null and stat changes always empty here, unlike Cobblemon,
                // which fills both from the battle Pokémon.
                return ActiveBattlePokemonDTO(pokemon.uuid, pokemon.getDisplayName(), properties, pokemon.aspects,
                    pokemon.currentHealth.toFloat(), pokemon.maxHealth.toFloat(), null, mutableMapOf())
            }
        }
    }
}
