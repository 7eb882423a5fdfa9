// Stand-in for Cobblemon's BattleMadeInvalidChoiceHandler: the server refused the choices, so choose again.
package com.cobblemon.mod.common.client.net.battle

import com.cobblemon.mod.common.client.gui.battle.BattleGUI
import com.cobblemon.mod.common.net.ClientNetworkPacketHandler
import com.cobblemon.mod.common.net.messages.client.battle.BattleMadeInvalidChoicePacket
import net.minecraft.class_310

object BattleMadeInvalidChoiceHandler : ClientNetworkPacketHandler<BattleMadeInvalidChoicePacket> {
    override fun handle(packet: BattleMadeInvalidChoicePacket, client: class_310) {
        (client.field_1755 as? BattleGUI)?.showNextRequest()
    }
}
