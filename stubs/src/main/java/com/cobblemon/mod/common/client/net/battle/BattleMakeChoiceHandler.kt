// Stand-in for Cobblemon's BattleMakeChoiceHandler: shows the battle screen's selection for the first pending request.
package com.cobblemon.mod.common.client.net.battle

import com.cobblemon.mod.common.client.gui.battle.BattleGUI
import com.cobblemon.mod.common.net.ClientNetworkPacketHandler
import com.cobblemon.mod.common.net.messages.client.battle.BattleMakeChoicePacket
import net.minecraft.class_310

object BattleMakeChoiceHandler : ClientNetworkPacketHandler<BattleMakeChoicePacket> {
    override fun handle(packet: BattleMakeChoicePacket, client: class_310) {
        val gui = client.field_1755 as? BattleGUI ?: BattleGUI().also { client.method_1507(it) }
        gui.showNextRequest()
    }
}
