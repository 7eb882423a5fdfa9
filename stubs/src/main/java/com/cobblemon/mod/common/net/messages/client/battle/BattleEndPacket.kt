// Stand-in for Cobblemon's BattleEndPacket: the battle is over.
package com.cobblemon.mod.common.net.messages.client.battle

import java.util.UUID

class BattleEndPacket(val battleId: UUID)
