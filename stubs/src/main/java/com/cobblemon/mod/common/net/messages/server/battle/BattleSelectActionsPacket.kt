// Stand-in for Cobblemon's BattleSelectActionsPacket: a client's chosen responses for its request.
package com.cobblemon.mod.common.net.messages.server.battle

import com.cobblemon.mod.common.battles.ShowdownActionResponse
import java.util.UUID

class BattleSelectActionsPacket(val battleId: UUID, val responses: List<ShowdownActionResponse>)
