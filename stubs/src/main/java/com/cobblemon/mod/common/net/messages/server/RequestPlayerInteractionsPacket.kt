// Stand-in for Cobblemon's RequestPlayerInteractionsPacket: a client asks which interactions it has with a player.
package com.cobblemon.mod.common.net.messages.server

import java.util.UUID

class RequestPlayerInteractionsPacket(val targetId: UUID, val targetNumericId: Int, val pokemonId: UUID?)
