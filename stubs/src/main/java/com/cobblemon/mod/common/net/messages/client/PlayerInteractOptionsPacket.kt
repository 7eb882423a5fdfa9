// Stand-in for Cobblemon's PlayerInteractOptionsPacket: the interactions (battle, trade ...) a player has with a target.
package com.cobblemon.mod.common.net.messages.client

import java.util.UUID

class PlayerInteractOptionsPacket(val options: Map<String, String>, val targetId: UUID, val numericTargetId: Int, val selectedPokemonId: UUID?)
