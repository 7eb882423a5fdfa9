// Stand-in for Cobblemon's SwitchActionResponse: switch in the named Pokémon.
package com.cobblemon.mod.common.battles

import java.util.UUID

class SwitchActionResponse(val newPokemonId: UUID) : ShowdownActionResponse()
