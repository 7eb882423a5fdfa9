// Stand-in for Cobblemon's PokemonGainedEvent: a Pokémon entered a player's storage.
package com.cobblemon.mod.common.api.events.pokemon

import com.cobblemon.mod.common.pokemon.Pokemon
import java.util.UUID

class PokemonGainedEvent(val playerId: UUID, val pokemon: Pokemon)
