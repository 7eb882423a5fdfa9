// Stand-in for Cobblemon's ShowdownPokemon: one team member in a request, with its condition ("35/100", "0 fnt").
package com.cobblemon.mod.common.battles

import java.util.UUID

class ShowdownPokemon(val uuid: UUID, val condition: String)
