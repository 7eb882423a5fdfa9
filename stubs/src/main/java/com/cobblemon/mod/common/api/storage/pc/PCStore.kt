// Stand-in for Cobblemon's PCStore: a player's PC, where Pokémon go when the party is full.
package com.cobblemon.mod.common.api.storage.pc

import com.cobblemon.mod.common.api.events.CobblemonEvents
import com.cobblemon.mod.common.api.events.pokemon.PokemonGainedEvent
import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID

class PCStore(val playerUUID: UUID) : Iterable<Pokemon> {
    private val pokemon = mutableListOf<Pokemon>()

    operator fun get(uuid: UUID): Pokemon? = pokemon.firstOrNull { it.uuid == uuid }

    /**
     * Always returns true here, because this PC is one list with no size limit; Cobblemon's
     * PCStore keeps Pokémon in fixed-size boxes and returns false when no slot is free.
     */
    fun add(added: Pokemon): Boolean {
        put(added)
        CobblemonEvents.POKEMON_GAINED.emit(PokemonGainedEvent(playerUUID, added))
        return true
    }

    internal fun put(added: Pokemon) {
        added.storeOwner = playerUUID
        if (added.originalTrainer == null) added.originalTrainer = playerUUID.toString()
        pokemon.add(added)
    }

    override fun iterator(): Iterator<Pokemon> = pokemon.toList().iterator()
}
