// Stand-in for Cobblemon's BattleQueueRequestPacket: the request the client's actor must answer next.
package com.cobblemon.mod.common.net.messages.client.battle

import com.cobblemon.mod.common.battles.ShowdownActionRequest

class BattleQueueRequestPacket(val request: ShowdownActionRequest)
