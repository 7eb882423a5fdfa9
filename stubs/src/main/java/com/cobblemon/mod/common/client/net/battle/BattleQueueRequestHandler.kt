// Stand-in for Cobblemon's BattleQueueRequestHandler: turns the actor's request into one pending request per slot.
package com.cobblemon.mod.common.client.net.battle

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.battle.SingleActionRequest
import com.cobblemon.mod.common.net.ClientNetworkPacketHandler
import com.cobblemon.mod.common.net.messages.client.battle.BattleQueueRequestPacket
import net.minecraft.class_310

object BattleQueueRequestHandler : ClientNetworkPacketHandler<BattleQueueRequestPacket> {
    override fun handle(packet: BattleQueueRequestPacket, client: class_310) {
        val battle = CobblemonClient.battle ?: return
        val actor = battle.actors.firstOrNull { it.uuid == client.field_1724?.method_5667() } ?: return
        val request = packet.request
        battle.pendingActionRequests.clear()
        actor.activePokemon.forEachIndexed { index, slot ->
            val forceSwitch = request.forceSwitch.getOrElse(index) { false }
            val moveSet = request.active?.getOrNull(index)
            if (forceSwitch || moveSet != null) battle.pendingActionRequests.add(SingleActionRequest(slot, request.side, moveSet, forceSwitch))
        }
    }
}
