// Stand-in for Cobblemon's PlayerInteractOptionsHandler: the client keeps the interaction options it was sent
// and opens the player interact wheel with them.
package com.cobblemon.mod.common.client.net

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.client.gui.interact.wheel.createPlayerInteractGui
import com.cobblemon.mod.common.net.ClientNetworkPacketHandler
import com.cobblemon.mod.common.net.messages.client.PlayerInteractOptionsPacket
import net.minecraft.class_310

object PlayerInteractOptionsHandler : ClientNetworkPacketHandler<PlayerInteractOptionsPacket> {
    override fun handle(packet: PlayerInteractOptionsPacket, client: class_310) {
        CobblemonClient.lastInteractOptions = packet
        client.method_1507(createPlayerInteractGui(packet))
    }
}
