// Stand-in for Cobblemon's PlayerPartyStore: a player's six party slots. Adding a Pokémon makes the player its owner
// (and original trainer if it has none) and emits POKEMON_GAINED.
package com.cobblemon.mod.common.api.storage.party

import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.pokemon.PokemonGainedEvent
import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID

class PlayerPartyStore(val playerUUID: UUID) : Iterable<Pokemon> {
    private val slots = arrayOfNulls<Pokemon>(6)

    operator fun get(uuid: UUID): Pokemon? = slots.firstOrNull { it?.uuid == uuid }

    operator fun get(slot: Int): Pokemon? = slots.getOrNull(slot)

    /** Puts the Pokémon in the first free slot; false when the party is full. */
    fun add(pokemon: Pokemon): Boolean {
        val slot = slots.indexOfFirst { it == null }
        if (slot < 0) return false
        set(slot, pokemon)
        CobblemonEvents.POKEMON_GAINED.emit(PokemonGainedEvent(playerUUID, pokemon))
        return true
    }

    /** Places a Pokémon in a slot without events (used when loading the save). */
    internal fun set(slot: Int, pokemon: Pokemon) {
        pokemon.storeOwner = playerUUID
        if (pokemon.originalTrainer == null) pokemon.originalTrainer = playerUUID.toString()
        slots[slot] = pokemon
    }

    fun remove(pokemon: Pokemon): Boolean {
        val slot = slots.indexOf(pokemon)
        if (slot < 0) return false
        slots[slot] = null
        pokemon.storeOwner = null
        return true
    }

    override fun iterator(): Iterator<Pokemon> = slots.filterNotNull().iterator()
}
