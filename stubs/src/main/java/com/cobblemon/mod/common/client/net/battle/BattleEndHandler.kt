// Stand-in for Cobblemon's BattleEndHandler: forgets the battle and closes the battle screen.
package com.cobblemon.mod.common.client.net.battle

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.gui.battle.BattleGUI
import com.cobblemon.mod.common.net.ClientNetworkPacketHandler
import com.cobblemon.mod.common.net.messages.client.battle.BattleEndPacket
import net.minecraft.class_310

object BattleEndHandler : ClientNetworkPacketHandler<BattleEndPacket> {
    override fun handle(packet: BattleEndPacket, client: class_310) {
        if (CobblemonClient.battle?.battleId == packet.battleId) CobblemonClient.battle = null
        if (client.field_1755 is BattleGUI) client.method_1507(null)
    }
}
