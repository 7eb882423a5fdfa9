// Stand-in for Cobblemon's PlayerInteractOptionsHandler: the client keeps the interaction options it was sent
// (the interact wheel itself is not drawn).
package com.cobblemon.mod.common.client.net

import com.cobblemon.mod.common.client.CobblemonClient
import com.cobblemon.mod.common.net.ClientNetworkPacketHandler
import com.cobblemon.mod.common.net.messages.client.PlayerInteractOptionsPacket
import net.minecraft.class_310

object PlayerInteractOptionsHandler : ClientNetworkPacketHandler<PlayerInteractOptionsPacket> {
    override fun handle(packet: PlayerInteractOptionsPacket, client: class_310) {
        CobblemonClient.lastInteractOptions = packet
    }
}
